/*
 * Holds only constants and stateless static checks. validRelease calls allowedUrl, and sha feeds
 * hex, whose 64-character output has the shape validRelease requires of a digest.
 */
package unnamed;

import java.net.URI;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Checks update announcements: the announcement signature, the release fields, the download URL,
// the version order and the signing certificate of the downloaded archive.
public final class MyMagicUpdatePolicy {

    public static final String ENDPOINT =
            "http://dl.vendor.example/emulator/stable.json";

    public static final String PACKAGE = "mymagic.stb.tv";
    public static final String CERT = "697d515abaa1220c6fa8ff37227ec49a5e481f6251835705a412f5d54986080e";
    /**
     * 200 MiB, that is 209,715,200 bytes; a release size equal to it still passes.
     */
    public static final long MAX_BYTES = 200L * 1024 * 1024;

    /**
     * True only when the current version is known (positive), the offered one is strictly higher
     * and the device meets the SDK floor; newer(12, 11, 21, 23) is true, while current 0 makes it
     * false.
     */
    public static boolean newer(int version, int current, int requiredSdk, int sdk) {
        return current > 0 && version > current && requiredSdk <= sdk;
    }

    /**
     * The certificate is compared exactly, so it must be the same lowercase hex as CERT; the
     * archive must carry the announced version and still exceed the installed one.
     */
    public static boolean archiveMatches(String packageName, int version, int current, int expectedVersion, String cert) {
        return PACKAGE.equals(packageName)
                && version == expectedVersion
                && version > current
                && CERT.equals(cert);
    }

    /**
     * sha must be non-null once the earlier checks pass, and must be exactly 64 lowercase hex
     * characters because matches tests the whole string.
     */
    public static boolean validRelease(String pkg,
                                String channel,
                                int version,
                                long size,
                                String sha,
                                String uri,
                                int requiredSdk) {
        return PACKAGE.equals(pkg)
                && "stable".equals(channel)
                && version > 0
                && size > 0
                && size <= MAX_BYTES
                && sha.matches("[0-9a-f]{64}")
                && allowedUrl(uri)
                && requiredSdk >= 19;
    }

    /**
     * Accepts only http or https on the one host, with no explicit port, user info, query or
     * fragment. The raw path must name a single file directly under /emulator, so a subfolder or a
     * percent-encoded character fails. Parse errors and null input yield false.
     */
    public static boolean allowedUrl(String source) {
        try {
            URI uri = new URI(source);
            String scheme = uri.getScheme();
            if (!("http".equals(scheme) || "https".equals(scheme))
                    || !"dl.vendor.example".equals(uri.getHost())
                    || uri.getPort() != -1
                    || uri.getUserInfo() != null
                    || uri.getRawQuery() != null
                    || uri.getRawFragment() != null) {
                return false;
            }
            String path = uri.getRawPath();
            return path.matches(
                    "/emulator/Vendor-Emulator-[A-Za-z0-9._-]+\\.apk");
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean trusted(byte[] data, byte[] signature, byte[] key) {
        // Rejects empty or oversized data and oversized signatures before any crypto work; key
        // must be an X.509-encoded RSA public key, and any exception yields false.
        if (data.length == 0 || data.length > 16384 || signature.length > 1024) return false;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(key)));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String sha(byte[] value) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(value));
    }

    /**
     * Each byte becomes two lowercase digits, high nibble first; masking with 0xff keeps negative
     * bytes positive, so -1 gives ff and 10 gives 0a.
     */
    public static String hex(byte[] value) {
        char[] alphabet = "0123456789abcdef".toCharArray();
        char[] output = new char[value.length * 2];
        for (int i = 0; i < value.length; i++) {
            output[i * 2] = alphabet[(value[i] & 0xff) >>> 4];
            output[i * 2 + 1] = alphabet[value[i] & 0x0f];
        }
        return new String(output);
    }
}
