/*
 * An updater event carrying one message, which toString returns unchanged, null included.
 */
package unnamed;

public final class MessageEvent implements AppUpdater.Event {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
