package com.mvas.stbemu.keymap;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CommandReceiver;
import unnamed.DatabaseImpl;
import unnamed.Injector;
import unnamed.KeymapEditBindingBase;
import unnamed.RcKey;

/**
 * The key editor for the key given by the "rc_key_id" extra: press a key to capture it, pick the
 * command, set long press; Save, Reset, Cancel and Delete.
 */
public class NewKeymapActivity extends Activity {

    public KeymapEditBindingBase binding;
    public DatabaseImpl database;
    public RcKey key;
    public int keyCode;
    public final List<String> actions = new ArrayList<>(CommandReceiver.COMMANDS.keySet());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Collections.sort(actions);
        database = (DatabaseImpl) Injector.component.databaseProvider.get();
        key = database.load(RcKey.class, getIntent().getLongExtra("rc_key_id", -1));
        if (key == null) {
            finish();
            return;
        }
        binding = KeymapEditBindingBase.inflate(getLayoutInflater(), null, false);
        setContentView(binding.getRoot());
        binding.actionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actions));
        binding.saveKeyBtn.setOnClickListener(view -> {
            key.setKeyCode(keyCode);
            key.setAction(actions.get(binding.actionList.getSelectedItemPosition()));
            key.setLongPress(binding.longKeyPressCheckbox.isChecked());
            key.setIsDefault(false);
            database.update(key);
            finish();
        });
        binding.resetBtn.setOnClickListener(view -> show());
        binding.cancelBtn.setOnClickListener(view -> finish());
        binding.deleteBtn.setOnClickListener(view -> {
            database.deleteByKey(RcKey.class, key.getId());
            finish();
        });
        show();
    }

    /**
     * Shows the stored key.
     */
    public void show() {
        capture(key.getKeyCode());
        binding.remoteControlIdText.setText(String.valueOf(key.getRemoteControlId()));
        binding.actionList.setSelection(Math.max(0, actions.indexOf(key.getAction())));
        binding.longKeyPressCheckbox.setChecked(key.getLongPress());
    }

    public void capture(int code) {
        keyCode = code;
        binding.pressedKeyName.setText(KeyEvent.keyCodeToString(code));
        binding.pressedKeyCode.setText(String.valueOf(code));
    }

    /**
     * Any key but those that move around the editor and leave it is captured.
     */
    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(code, event);
            default:
                capture(code);
                return true;
        }
    }
}
