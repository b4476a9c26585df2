/*
 * Holds a download URL nested in a data object; both are null until set.
 */
package unnamed;

public final class DownloadInfo {

    public Data data;

    public static final class Data {

        public String url;
    }
}
