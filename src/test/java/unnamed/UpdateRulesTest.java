/*
 * Checks the self-update rules of MyMagicUpdatePolicy, MyMagicUpdateGate and UpdateManager through
 * direct calls, with no network involved. The signature, release, URL and version checks get
 * hand-built arguments. The gate is driven with made-up millisecond clock values. The storage
 * tests read the injected UpdateManager and DatabaseImpl from Injector.component after
 * TestScreens.start(). The throwaway RSA key pair and the signer come from UpdatesTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    /**
     * Sixty-four lowercase hex characters, the length of a SHA-256 digest in hex; its upper-case
     * form is refused in the release test, so the hash is expected in lowercase.
     */
    private static final String SHA = "0123456789abcdef".repeat(4);
    private static final String URL = "https://dl.vendor.example/emulator/Vendor-Emulator-1.2.apk";

    @Test
    public void signatureIsCheckedWithTheGivenKeyOnly() throws Exception {
        KeyPair keys = UpdatesTest.keys();
        byte[] data = "{\"schema\":1}".getBytes("UTF-8");
        byte[] signature = UpdatesTest.sign(data, keys);
        // A freshly generated key signs the data, so this check passes only because trusted
        // verifies with the key given as third argument; the same signature over changed data then
        // fails.
        assertTrue(MyMagicUpdatePolicy.trusted(data, signature, keys.getPublic().getEncoded()));
        assertFalse(MyMagicUpdatePolicy.trusted("{\"schema\":2}".getBytes("UTF-8"), signature,
                keys.getPublic().getEncoded()));
        // The same signature checked against the built-in MyMagicUpdateKey.PUBLIC_KEY fails, so
        // trusted does not accept a signature from a key other than the one passed in.
        assertFalse(MyMagicUpdatePolicy.trusted(data, signature,
                android.util.Base64.decode(MyMagicUpdateKey.PUBLIC_KEY, android.util.Base64.DEFAULT)));
        // An empty payload and a 16385-byte payload are both refused.
        assertFalse(MyMagicUpdatePolicy.trusted(new byte[0], signature, keys.getPublic().getEncoded()));
        assertFalse(MyMagicUpdatePolicy.trusted(new byte[16385], signature, keys.getPublic().getEncoded()));
    }

    @Test
    public void releaseNeedsItsPackageChannelSizeHashUrlAndSdk() {
        // Each refused call below changes exactly one argument of this accepted call: package,
        // channel, size in bytes, hash, or the last argument, an SDK level.
        assertTrue(MyMagicUpdatePolicy.validRelease("mymagic.stb.tv", "stable", 2, 1000, SHA, URL, 19));
        assertFalse(MyMagicUpdatePolicy.validRelease("other.app", "stable", 2, 1000, SHA, URL, 19));
        assertFalse(MyMagicUpdatePolicy.validRelease("mymagic.stb.tv", "beta", 2, 1000, SHA, URL, 19));
        // 200L * 1024 * 1024 + 1 is 209715201 bytes, one byte over 200 MiB.
        assertFalse(MyMagicUpdatePolicy.validRelease("mymagic.stb.tv", "stable", 2, 200L * 1024 * 1024 + 1, SHA, URL, 19));
        assertFalse(MyMagicUpdatePolicy.validRelease("mymagic.stb.tv", "stable", 2, 1000, SHA.toUpperCase(), URL, 19));
        // A last argument of 18 is refused where 19 passed.
        assertFalse(MyMagicUpdatePolicy.validRelease("mymagic.stb.tv", "stable", 2, 1000, SHA, URL, 18));
    }

    @Test
    public void downloadUrlMustBeAPlainVendorArchivePath() {
        assertTrue(MyMagicUpdatePolicy.allowedUrl(URL));
        // Each refused URL breaks one rule the accepted URL keeps: an ftp scheme, an explicit port
        // 8080, user info before the host, a query string, a percent escape in the file name, and
        // a foreign host.
        assertFalse(MyMagicUpdatePolicy.allowedUrl("ftp://dl.vendor.example/emulator/Vendor-Emulator-1.apk"));
        assertFalse(MyMagicUpdatePolicy.allowedUrl("http://dl.vendor.example:8080/emulator/Vendor-Emulator-1.apk"));
        assertFalse(MyMagicUpdatePolicy.allowedUrl("http://user@dl.vendor.example/emulator/Vendor-Emulator-1.apk"));
        assertFalse(MyMagicUpdatePolicy.allowedUrl(URL + "?x=1"));
        assertFalse(MyMagicUpdatePolicy.allowedUrl("http://dl.vendor.example/emulator/Vendor-Emulator-%41.apk"));
        assertFalse(MyMagicUpdatePolicy.allowedUrl("http://evil.example/emulator/Vendor-Emulator-1.apk"));
    }

    @Test
    public void versionsAndArchiveIdentityAreOrdered() {
        // The first value is the candidate and the second the installed version. 12 over 11
        // passes, while an equal 11 and an installed 0 fail. A third value of 21 above the fourth,
        // 19, also fails.
        assertTrue(MyMagicUpdatePolicy.newer(12, 11, 19, 19));
        assertFalse(MyMagicUpdatePolicy.newer(12, 11, 21, 19));
        assertFalse(MyMagicUpdatePolicy.newer(12, 0, 19, 19));
        assertFalse(MyMagicUpdatePolicy.newer(11, 11, 19, 19));
        // archiveMatches passes here with package, 12, 11, 12 and CERT. A first number of 13
        // differing from the third fails. A second number of 12 equal to the third fails. A
        // certificate string other than CERT fails.
        assertTrue(MyMagicUpdatePolicy.archiveMatches("mymagic.stb.tv", 12, 11, 12, MyMagicUpdatePolicy.CERT));
        assertFalse(MyMagicUpdatePolicy.archiveMatches("mymagic.stb.tv", 13, 11, 12, MyMagicUpdatePolicy.CERT));
        assertFalse(MyMagicUpdatePolicy.archiveMatches("mymagic.stb.tv", 12, 12, 12, MyMagicUpdatePolicy.CERT));
        assertFalse(MyMagicUpdatePolicy.archiveMatches("mymagic.stb.tv", 12, 11, 12, SHA));
        // hex writes two lowercase digits per byte. It keeps the leading zero of 0x0A and reads
        // 0xFF as 255 rather than as a negative byte.
        assertEquals("0aff", MyMagicUpdatePolicy.hex(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void offerIsAllowedOnlyInTheWindowAfterTheFirstResume() {
        MyMagicUpdateGate gate = new MyMagicUpdateGate();
        // The first resume returns true. An offer at 9000 passes but one at 9001 fails, which is
        // 8001 ms after the resume at 1000.
        assertTrue(gate.resume(1000));
        assertTrue(gate.offer(9000));
        assertFalse(gate.offer(9001));
        gate.pause();
        // A later resume returns false, yet an offer inside the window still passes until
        // playback() shuts it.
        assertFalse(gate.resume(2000));
        assertTrue(gate.offer(2000));
        gate.playback();
        assertFalse(gate.offer(2000));

        // Separate gates show that interaction() and destroy() each block offers, and that a
        // destroyed gate's resume also returns false.
        MyMagicUpdateGate touched = new MyMagicUpdateGate();
        touched.resume(0);
        touched.interaction();
        assertFalse(touched.offer(1));
        MyMagicUpdateGate closed = new MyMagicUpdateGate();
        closed.destroy();
        assertFalse(closed.resume(0));
        assertFalse(closed.offer(0));
    }

    /**
     * Builds an UpdateInfo whose news list comes from alternating language and text arguments. An
     * odd number of them throws ArrayIndexOutOfBoundsException at news[i + 1]. The hash is also
     * appended to versionName.
     */
    private static UpdateInfo update(String hash, String... news) {
        UpdateInfo info = new UpdateInfo();
        info.versionId = 7;
        info.versionName = "1.0." + hash;
        info.flavor = "";
        info.platforms = Arrays.asList("tv");
        info.size = 10L;
        info.hash = hash;
        info.news = new java.util.ArrayList<>();
        for (int i = 0; i < news.length; i += 2) {
            UpdateNews item = new UpdateNews();
            item.language = news[i];
            item.text = news[i + 1];
            info.news.add(item);
        }
        return info;
    }

    @Test
    public void storedUpdateKeepsOneNewsRowPerLanguage() {
        TestScreens.start();
        UpdateManager manager = (UpdateManager) Injector.component.updateInstallerProvider.get();
        DatabaseImpl database = (DatabaseImpl) Injector.component.databaseProvider.get();
        // Storing two updates with the same hash keeps one DbUpdate row. The news rows are
        // replaced per language, not added, so two remain and the second English text is read
        // back; news.get(0) relies on the load order putting English first.
        manager.storeUpdate(update("h", "en", "Fixes", "ru", "Исправления"));
        manager.storeUpdate(update("h", "en", "More fixes", "ru", "Ещё"));
        assertEquals(1, database.loadAll(DbUpdate.class).size());
        List<DbUpdateNews> news = database.loadAll(DbUpdateNews.class);
        assertEquals(2, news.size());
        assertEquals("More fixes", news.get(0).getText());
        // The appended separator makes this check require the APK to sit inside the storage
        // directory, not merely in a path sharing its prefix.
        assertTrue(manager.getApkPath().startsWith(manager.getStorageDir() + java.io.File.separator));
    }

    @Test
    public void savedUpdatesReplaceStoredOnesOfTheSameHash() {
        TestScreens.start();
        UpdateManager manager = (UpdateManager) Injector.component.updateInstallerProvider.get();
        DatabaseImpl database = (DatabaseImpl) Injector.component.databaseProvider.get();
        // A row saved directly with hash "kept" must survive saveUpdates, which is why three rows
        // are expected at the end: kept, a and b.
        DbUpdate old = new DbUpdate();
        old.setVersionId(3);
        old.setHash("kept");
        database.save(old);
        UpdateList list = new UpdateList();
        UpdateInfo first = update("a");
        UpdateInfo second = update("b");
        second.versionId = 8;
        list.updates = Arrays.asList(first, second);
        manager.saveUpdates(list);
        // The second save lists only a, now with versionId 9. b stays stored, and a is updated in
        // place rather than duplicated.
        first.versionId = 9;
        list.updates = Arrays.asList(first);
        manager.saveUpdates(list);
        List<DbUpdate> stored = database.loadAll(DbUpdate.class);
        assertEquals(3, stored.size());
        assertEquals(1, stored.stream().filter(update -> "a".equals(update.getHash())).count());
        assertEquals(9, (int) stored.stream().filter(update -> "a".equals(update.getHash())).findFirst().get().getVersionId());
    }
}
