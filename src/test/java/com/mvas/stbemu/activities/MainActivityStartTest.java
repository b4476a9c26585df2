/*
 * Robolectric test that points the current profile at a portal URL and launches MainActivity. It
 * checks that the web view sits in the main layout, loaded that URL, and carries the expected
 * user-agent prefix. It then draws the window's decor view into a bitmap and writes it out as a
 * PNG; native graphics mode makes that drawing produce real pixels.
 */
package com.mvas.stbemu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import mymagic.stb.tv.R;
import unnamed.DaoProfileManager;
import unnamed.DatabaseImpl;
import unnamed.Injector;
import unnamed.ProfileEntity;

/**
 * The app's start; run alone with -Dportal.url=URL it opens that portal and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

    @Test
    public void startOpensCurrentProfilePortalInStbWebView() throws Exception {
        // A system property lets a run aim at a real portal; the default only has to match what
        // the activity loads.
        String url = System.getProperty("portal.url", "http://portal.example/stalker_portal/c/");
        ProfileEntity profile = ((DaoProfileManager) Injector.component.profileManagerProvider.get())
                .getCurrentProfile();
        // The profile is saved before the activity is built, because the loaded-URL assertion
        // expects the activity to open this value during setup.
        profile.setPortalUrl(url);
        ((DatabaseImpl) Injector.component.databaseProvider.get()).update(profile);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.findViewById(R.id.main_layout), activity.webView.getParent());
        String loaded = Shadows.shadowOf(activity.webView).getLastLoadedUrl();
        String agent = activity.webView.getSettings().getUserAgentString();
        System.out.println("StbWebView loaded " + loaded + " as " + agent);
        assertEquals(url, loaded);
        // The agent is passed as the assertion message, so a failure shows the actual string.
        assertTrue(agent, agent.startsWith("Mozilla/5.0 (QtEmbedded; U; Linux; C) ")
                && agent.contains("stbapp"));

        View screen = activity.getWindow().getDecorView();
        // Width and height are at least 1, because createBitmap rejects zero sizes, which a view
        // that has not been laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        // mkdirs creates the screenshot folder on a fresh checkout; its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + file.getAbsolutePath());
    }
}
