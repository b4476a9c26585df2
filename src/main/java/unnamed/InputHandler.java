package unnamed;

/**
 * Turns remote keys and named commands into what the portal page receives.
 */
public interface InputHandler {
}
