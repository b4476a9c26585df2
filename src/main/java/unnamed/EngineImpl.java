/*
 * An EngineHolder that owns one EngineState, created with it and never replaced.
 */
package unnamed;

public final class EngineImpl implements EngineHolder {

    private final EngineState state = new EngineState();

    public EngineState getState() {
        return state;
    }
}
