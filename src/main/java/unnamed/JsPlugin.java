/*
 * Declares the start and stop calls each plugin must answer.
 */
package unnamed;

/**
 * A Java object given to the portal page under a name; made with a (WebViewContract) constructor.
 */
public interface JsPlugin {

    void start();

    void stop();
}
