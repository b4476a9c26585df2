package com.mvas.stbemu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.mvas.stbemu.gui.menu.AudioLanguageActionProvider;

import java.net.URI;

import mymagic.stb.tv.R;
import unnamed.DaoProfileManager;
import unnamed.Injector;
import unnamed.PlayerHost;
import unnamed.ProfileEntity;
import unnamed.StbWebView;

/**
 * Opens the current profile's portal, or the profile given by the "profile_id" extra, in
 * StbWebView.
 */
public class MainActivity extends Activity {

    public static final String EXTRA_PROFILE_ID = "profile_id";

    /**
     * 2 lets touches through to the portal page; otherwise only moves are taken.
     */
    public int inputMode;
    public StbWebView webView;
    public PlayerHost playerHost;
    public ProfileEntity profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("input_mode", "0"));

        DaoProfileManager profiles = (DaoProfileManager) Injector.component.profileManagerProvider.get();
        long profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);
        profile = profileId >= 0 ? profiles.getProfile(profileId) : null;
        if (profile == null) {
            profile = profiles.getCurrentProfile();
        }

        webView = new StbWebView(this, Injector.component.graph);
        ((FrameLayout) findViewById(R.id.main_layout)).addView(webView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.loadPage(URI.create(profile.getPortalUrl()));
    }

    public void showMenu() {
        openOptionsMenu();
    }

    public void openSettings() {
        startActivity(new Intent(this, AppSettings.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_audio_language, 0, R.string.menu_audio_language)
                .setActionProvider(new AudioLanguageActionProvider(this));
        menu.add(0, R.id.menu_settings, 1, R.string.menu_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
