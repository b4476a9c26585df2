package unnamed;

import java.util.Locale;

public final class AppUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Bytes in the largest fitting unit with one decimal, e.g. 1536 gives "1.5 KiB" (binary) or
     * "1.5 kB" for 1500 (si).
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exponent = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exponent), prefix);
    }
}
