/*
 * Get and set pair for the storage directory path, which is held as a String.
 */
package unnamed;

public interface StorageSettings {

    String getStorageDir();

    void setStorageDir(String directory);
}
