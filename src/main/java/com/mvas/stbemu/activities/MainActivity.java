/*
 * Builds the player view and the portal WebView for one profile, loads that profile's portal
 * address, posts a notification that reopens it, and ties a remote control service to the activity
 * lifecycle. The service is stopped and started on every resume, stopped on pause, and restarted
 * when an rc_ preference changes. That restart goes through this activity's listener, which is
 * registered in onCreate and removed in onDestroy. MyMagicUpdates hears of resume, pause, destroy
 * and every key or touch. The options menu leads to the settings, key map, profiles and updates
 * screens.
 */
package com.mvas.stbemu.activities;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mvas.stbemu.gui.menu.AudioLanguageActionProvider;

import java.net.URI;

import mymagic.stb.tv.R;
import unnamed.AppResources;
import unnamed.DaoProfileManager;
import unnamed.Injector;
import unnamed.MyMagicTouch;
import unnamed.MyMagicUpdates;
import unnamed.NotificationBuilder;
import unnamed.PlayerHost;
import unnamed.Portal;
import unnamed.PortalImpl;
import unnamed.PortalSource;
import unnamed.ProfileEntity;
import unnamed.RemoteServicePresenter;
import unnamed.ScreenButtonsBinding;
import unnamed.StbWebView;
import unnamed.WebViewHostImpl;

/**
 * Opens the current profile's portal, or the profile given by the "profile_id" extra, in
 * StbWebView.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Carries a long profile id; a missing extra or a negative value means the current profile is
     * used instead.
     */
    public static final String EXTRA_PROFILE_ID = "profile_id";
    /**
     * Notification id of the recommendation; posting again with the same id replaces the earlier
     * notification instead of adding another.
     */
    public static final int RECOMMENDATION = 1;

    /**
     * 2 lets touches through to the portal page; otherwise only moves are taken.
     */
    public int inputMode;
    public StbWebView webView;
    public PlayerHost playerHost;
    public ProfileEntity profile;
    public RemoteServicePresenter remoteService;
    public ScreenButtonsBinding screenButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only once, so a later change to input_mode takes effect only in a new activity. The
        // value is stored as a string, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        inputMode = Integer.parseInt(preferences.getString("input_mode", "0"));

        DaoProfileManager profiles = (DaoProfileManager) Injector.component.profileManagerProvider.get();
        long profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1);
        // Only ids from zero up are looked up, so the -1 of a missing extra skips the lookup. A
        // null from getProfile also falls back: extra 7 with no such profile gives null, then
        // getCurrentProfile.
        profile = profileId >= 0 ? profiles.getProfile(profileId) : null;
        if (profile == null) {
            profile = profiles.getCurrentProfile();
        }

        FrameLayout layout = findViewById(R.id.main_layout);
        // Inflated straight into main_layout; the close button hides the whole overlay with GONE,
        // and nothing in this class shows it again.
        screenButtons = ScreenButtonsBinding.inflate(getLayoutInflater(), layout, true);
        screenButtons.closeButton.setOnClickListener(view -> screenButtons.getRoot().setVisibility(View.GONE));
        findViewById(R.id.touch_control).setOnClickListener(view -> showMenu());

        playerHost = new PlayerHost(findViewById(R.id.video_surface), findViewById(R.id.video_container));
        webView = new StbWebView(this, Injector.component.graph);
        // A FrameLayout draws its children in order, so index 1 places the WebView just above the
        // first child of main_layout.
        layout.addView(webView, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // URI.create throws IllegalArgumentException if the stored portal address is not a valid
        // URI.
        webView.loadPage(URI.create(profile.getPortalUrl()));

        recommend(new PortalImpl(profile.getName(), new PortalSource(profile.getId(), profile.getPortalUrl())));
        remoteService = new RemoteServicePresenter(Injector.component.globals, new WebViewHostImpl(webView));
        // Registered only after remoteService exists, because a preference change calls
        // remoteService.restart.
        preferences.registerOnSharedPreferenceChangeListener(this);
        MyMagicTouch.install(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyMagicUpdates.resume(this);
        // Stopping first means each resume starts from a stopped service, the same state onPause
        // leaves it in.
        remoteService.stop();
        remoteService.start(this);
    }

    @Override
    protected void onPause() {
        MyMagicUpdates.pause(this);
        remoteService.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removed before teardown so preference changes no longer reach remoteService once this
        // activity is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        MyMagicUpdates.destroy(this);
        playerHost.stop();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key press counts as interaction; the event still goes through normal dispatch and
        // its result is returned unchanged.
        MyMagicUpdates.interaction(this);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MyMagicUpdates.interaction(this);
        // Called before super so MyMagicTouch sees the event ahead of any view.
        MyMagicTouch.prepare(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only these four keys restart the service; other preferences, input_mode included, are
        // ignored here.
        if ("rc_enabled".equals(key) || "rc_device_name".equals(key) || "rc_password".equals(key)
                || "rc_port".equals(key)) {
            remoteService.restart(this);
        }
    }

    /**
     * Posts the recommendation to open this portal again.
     */
    public void recommend(Portal portal) {
        AppResources resources = new AppResources();
        PortalSource source = resources.getSource(portal);
        NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from VERSION_CODES.O on; creating a channel again under
        // an existing id is allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel(NotificationBuilder.CHANNEL,
                    getString(R.string.recommendations), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationBuilder builder = new NotificationBuilder();
        builder.context = this;
        // The cast means recommend only accepts a PortalImpl; any other Portal throws
        // ClassCastException.
        builder.title = ((PortalImpl) portal).name;
        builder.text = resources.getApplicationName(this);
        builder.smallIcon = R.drawable.logo_256;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so the notification opens the most recently recommended profile.
        // source.profileId is unboxed and must not be null.
        builder.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).putExtra(EXTRA_PROFILE_ID, source.profileId.longValue()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notifications.notify(RECOMMENDATION, builder.build());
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
        menu.add(0, R.id.menu_keymap, 2, R.string.menu_keymap);
        menu.add(0, R.id.menu_profiles, 3, R.string.menu_profiles);
        menu.add(0, R.id.menu_updates, 4, R.string.menu_updates);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings goes through openSettings, and the next three ids map to a screen class. Any
        // other id, the audio language entry included, falls to the base class.
        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
            return true;
        }
        Class<?> screen = item.getItemId() == R.id.menu_keymap ? KeymapActivity.class
                : item.getItemId() == R.id.menu_profiles ? ProfilesActivity.class
                : item.getItemId() == R.id.menu_updates ? UpdatesActivity.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
