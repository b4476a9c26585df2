/*
 * Hosts a RecyclerView driven by KeymapAdapter and reloads the keys each time the screen returns
 * to the front, so changes made on other screens appear.
 */
package com.mvas.stbemu.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.KeymapAdapter;

/**
 * The key map: every key of every stored remote; a tap edits a key, a long press deletes it.
 */
public class KeymapActivity extends Activity {

    public KeymapAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        adapter = new KeymapAdapter();
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate, so adapter already exists; reloading on every resume rather
        // than once keeps the list current after a key is edited.
        adapter.loadKeys(true);
    }
}
