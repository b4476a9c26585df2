/*
 * Shows the preferences declared in R.xml.preferences and passes MyMagicSettings both the finished
 * activity and every entry the user opens. A static helper starts MainActivity on a chosen
 * profile.
 */
package com.mvas.stbemu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import mymagic.stb.tv.R;
import unnamed.MyMagicSettings;

/**
 * The settings screen, in MyMagicSettings' dark style.
 */
public class AppSettings extends PreferenceActivity {

    /**
     * Opens MainActivity on the given profile's portal.
     */
    public static void openProfile(Context context, Long profileId) {
        Intent intent = new Intent(context, MainActivity.class);
        // Unboxing a null profileId throws NullPointerException here, before anything is started.
        intent.putExtra(MainActivity.EXTRA_PROFILE_ID, profileId.longValue());
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP reuses a MainActivity
        // already in the task by closing what sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        MyMagicSettings.install(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        boolean handled = super.onPreferenceTreeClick(screen, preference);
        // Runs after the base handling, for every click whether it was handled or not; the value
        // returned is the base class's alone.
        MyMagicSettings.preferenceOpened(this, preference);
        return handled;
    }
}
