/*
 * Fills the screen with a ListView whose rows ProfileAdapter builds from R.layout.profile_item.
 * Unlike the key map screen, nothing here reloads the list on resume.
 */
package com.mvas.stbemu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import mymagic.stb.tv.R;
import unnamed.ProfileAdapter;

/**
 * The profiles, sorted by name: a tap opens one, the remove button deletes one.
 */
public class ProfilesActivity extends Activity {

    public ProfileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ProfileAdapter(this, R.layout.profile_item);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
