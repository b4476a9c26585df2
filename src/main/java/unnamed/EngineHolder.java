/*
 * Marker interface with no methods; EngineImpl implements it.
 */
package unnamed;

public interface EngineHolder {
}
