/*
 * An empty PortalHandler implementation that declares no members of its own.
 */
package unnamed;

public class DefaultPortalHandler implements PortalHandler {
}
