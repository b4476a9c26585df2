package com.mvas.stbemu.keymap;

import android.app.Activity;

/**
 * The key editor: opened with the "rc_key_id" extra of the key to edit.
 */
public class NewKeymapActivity extends Activity {
}
