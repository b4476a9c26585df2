/*
 * Decides whether a one-time offer may still be shown. The first resume of a gate that is not
 * destroyed returns true and opens an 8-second window; later resumes only restore the foreground
 * flag. offer is true only while in the foreground, after that start, before any interaction or
 * playback, and up to the deadline.
 */
package unnamed;

public final class MyMagicUpdateGate {
    private boolean started;
    private boolean foreground;
    private boolean interacted;
    private boolean playing;
    private boolean destroyed;
    private long deadline;

    public synchronized boolean resume(long now) {
        foreground = true;
        if (started || destroyed) return false;
        started = true;
        deadline = now + 8_000;
        return true;
    }

    public synchronized void pause() {
        foreground = false;
    }

    public synchronized void interaction() {
        interacted = true;
    }

    public synchronized void playback() {
        playing = true;
    }

    public synchronized void destroy() {
        destroyed = true;
        foreground = false;
    }

    public synchronized boolean alive() {
        return foreground && !destroyed;
    }

    public synchronized boolean offer(long now) {
        return alive() && started && !interacted && !playing && now <= deadline;
    }
}
