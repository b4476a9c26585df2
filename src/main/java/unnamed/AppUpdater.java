package unnamed;

public interface AppUpdater extends UpdateInstaller {

    /**
     * What a download reports while it runs.
     */
    interface Event {
    }
}
