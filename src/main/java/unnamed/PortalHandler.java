package unnamed;

/**
 * Portal-specific handling of the web view; DefaultPortalHandler is the plain one.
 */
public interface PortalHandler {
}
