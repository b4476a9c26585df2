package unnamed;

/**
 * What installs the app's updates; UpdateManager is the one implementation.
 */
public interface UpdateInstaller {
}
