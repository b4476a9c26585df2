package unnamed;

/**
 * Gives the remote control service the web view that receives its events.
 */
public interface WebViewHost {
}
