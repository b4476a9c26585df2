/*
 * Drives the settings screens as a user would. Menu items on the main activity start the key map
 * and profile screens, and the test builds each started intent into a real activity. The key map
 * tests list keys, edit one through NewKeymapActivity and delete one after confirmation, checking
 * the database after each step. The profile test checks sorting by name, opening a profile through
 * the main activity and deleting one. The last test inflates the view bindings and checks that
 * each field holds the view with the expected id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mvas.stbemu.activities.KeymapActivity;
import com.mvas.stbemu.activities.MainActivity;
import com.mvas.stbemu.activities.ProfilesActivity;
import com.mvas.stbemu.keymap.NewKeymapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mymagic.stb.tv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ScreensTest {

    private static DatabaseImpl database() {
        return (DatabaseImpl) Injector.component.databaseProvider.get();
    }

    /**
     * Clicks the menu item, asserts that it started exactly the expected screen, and builds that
     * screen from the same intent so its extras carry over.
     */
    private static <T extends android.app.Activity> T open(MainActivity main, int menuItem, Class<T> screen) {
        assertTrue(shadowOf(main).clickMenuItem(menuItem));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ViewGroup rows(KeymapActivity activity) {
        // The rows are nested: the content frame's first child is returned here, and callers take
        // that view's first child, a ViewGroup with one row per key.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Presses the positive button of the latest AlertDialog, then idles the looper so the deletion
     * and list refresh it triggers have run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keyMapListsKeysEditsOneAndDeletesOne() {
        KeymapActivity keymap = open(TestScreens.start(), R.id.menu_keymap, KeymapActivity.class);
        ViewGroup rows = (ViewGroup) rows(keymap).getChildAt(0);
        int keys = database().loadAll(RcKey.class).size();
        // There is one row per stored key, default keys included.
        assertEquals(keys, rows.getChildCount());
        KeymapItem first = keymap.adapter.items.get(0);
        assertEquals(first.keyName, ((TextView) rows.getChildAt(0).findViewById(R.id.key_name)).getText());

        rows.getChildAt(0).performClick();
        Intent edit = shadowOf(keymap).getNextStartedActivity();
        // Clicking a row starts the editor with the key's id in the extra "rc_key_id".
        assertEquals((long) first.id, edit.getLongExtra("rc_key_id", -1));
        NewKeymapActivity editor = Robolectric.buildActivity(NewKeymapActivity.class, edit).setup().get();
        // A key pressed in the editor is captured as the new key code, and its framework name is
        // shown.
        editor.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_F1), editor.binding.pressedKeyName.getText());
        editor.binding.actionList.setSelection(editor.actions.indexOf("BTN_MENU"));
        editor.binding.longKeyPressCheckbox.setChecked(true);
        // Choosing BTN_MENU and long press, then saving, writes the key and closes the editor.
        editor.binding.saveKeyBtn.performClick();
        assertTrue(editor.isFinishing());
        RcKey saved = database().load(RcKey.class, first.id);
        assertEquals(KeyEvent.KEYCODE_F1, saved.getKeyCode());
        assertEquals("BTN_MENU", saved.getAction());
        assertTrue(saved.getLongPress());
        // An edited key is no longer marked as a default.
        assertFalse(saved.getIsDefault());

        // Long-clicking a row asks for confirmation before deleting.
        rows.getChildAt(1).performLongClick();
        confirm();
        assertEquals(keys - 1, database().loadAll(RcKey.class).size());
        // The rows are fetched again after confirming, and both they and the database are one key
        // shorter.
        assertEquals(keys - 1, ((ViewGroup) rows(keymap).getChildAt(0)).getChildCount());
    }

    @Test
    public void keyEditorResetsCancelsAndDeletes() {
        TestScreens.start();
        RcKey key = database().loadAll(RcKey.class).get(0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewKeymapActivity.class).putExtra("rc_key_id", key.getId());
        NewKeymapActivity editor = Robolectric.buildActivity(NewKeymapActivity.class, edit).setup().get();
        editor.onKeyDown(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        // Reset discards the captured F2 and shows the stored key's code again.
        editor.binding.resetBtn.performClick();
        assertEquals(String.valueOf(key.getKeyCode()), editor.binding.pressedKeyCode.getText());
        editor.binding.cancelBtn.performClick();
        // Cancel leaves the stored key code unchanged.
        assertEquals(key.getKeyCode(), database().load(RcKey.class, key.getId()).getKeyCode());
        editor = Robolectric.buildActivity(NewKeymapActivity.class, edit).setup().get();
        // A fresh editor for the same key deletes it, and load then returns null.
        editor.binding.deleteBtn.performClick();
        assertNull(database().load(RcKey.class, key.getId()));
    }

    @Test
    public void loadKeysWithoutDefaultsListsOnlyTheUsersKeys() {
        TestScreens.start();
        KeymapAdapter adapter = new KeymapAdapter();
        Long remote = database().loadAll(RemoteControl.class).get(0).getId();
        database().save(new RcKey(remote, KeyEvent.KEYCODE_F3, "BTN_RED", false, false));
        // loadKeys(false) skips default keys, so only the one user key saved above is listed.
        adapter.loadKeys(false);
        assertEquals(1, adapter.getItemCount());
        assertEquals("BTN_RED", adapter.items.get(0).action);
        adapter.loadKeys(true);
        // loadKeys(true) lists every stored key, defaults included.
        assertEquals(database().loadAll(RcKey.class).size(), adapter.getItemCount());
    }

    @Test
    public void profilesAreSortedOpenAndDelete() {
        MainActivity main = TestScreens.start();
        // Saved in reverse order so that the list has to sort them.
        for (String name : new String[]{"Beta", "Alpha"}) {
            ProfileEntity profile = new ProfileEntity();
            profile.setName(name);
            profile.setPortalUrl("http://portal.example/" + name);
            database().save(profile);
        }
        ProfilesActivity profiles = open(main, R.id.menu_profiles, ProfilesActivity.class);
        // Profiles are listed by name, and the profile that existed before the test comes after
        // the two new ones.
        assertEquals("Alpha", profiles.adapter.getItem(0).profile.getName());
        assertEquals("Beta", profiles.adapter.getItem(1).profile.getName());
        assertEquals("MyMagic", profiles.adapter.getItem(2).profile.getName());

        Long alpha = profiles.adapter.getItem(0).getProfileId();
        // Clicking a profile's name starts the main activity with that profile's id and also makes
        // it the current profile in the profile manager.
        profiles.adapter.getView(0, null, null).findViewById(R.id.stb_name).performClick();
        Intent opened = shadowOf(profiles).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) alpha, opened.getLongExtra(MainActivity.EXTRA_PROFILE_ID, -1));
        assertEquals(alpha, ((DaoProfileManager) Injector.component.profileManagerProvider.get())
                .getCurrentProfile().getId());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // A main activity built from that intent loads the chosen profile's portal URL.
        assertEquals("http://portal.example/Alpha", shadowOf(reopened.webView).getLastLoadedUrl());

        // The remove button in the second row, Beta, deletes that profile once the dialog is
        // confirmed.
        profiles.adapter.getView(1, null, null).findViewById(R.id.stb_rem_btn).performClick();
        confirm();
        assertEquals(2, profiles.adapter.getCount());
        assertEquals(2, database().loadAll(ProfileEntity.class).size());
        // Both the adapter and the database drop to two profiles, and the older profile moves up
        // to index 1.
        assertEquals("MyMagic", profiles.adapter.getItem(1).profile.getName());
    }

    @Test
    public void bindingsInflateTheirLayoutsAndHoldTheirViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ImportExportFragmentBinding backup = ImportExportFragmentBinding.inflate(inflater, null, false);
        assertEquals(R.id.open_save_backup_fragment, backup.buttonOk.getId());
        assertEquals(R.id.open_restore_backup_fragment, backup.buttonCancel.getId());
        // The root is tagged with its binding under R.id.dataBinding, so the binding can be found
        // again from the view.
        assertSame(backup, backup.getRoot().getTag(R.id.dataBinding));

        BackupFileListBindingBase files = BackupFileListBindingBase.inflate(inflater, null, false);
        assertEquals(R.id.backup_file_list, files.backupFileList.getId());
        assertEquals(R.id.select_files_title, files.selectFilesTitle.getId());

        LoginDialogBinding login = LoginDialogBinding.inflate(inflater, null, false);
        int[] ids = {R.id.edit_name, R.id.edit_password, R.id.error_text, R.id.show_password_checkbox,
                R.id.btn_cancel, R.id.btn_ok};
        View[] views = {login.editName, login.editPassword, login.errorText, login.showPasswordCheckbox,
                login.btnCancel, login.btnOk};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], views[i].getId());
        }

        KeymapEditBindingBase editor = KeymapEditBindingBase.inflate(inflater, null, false);
        assertEquals(R.id.action_list, editor.actionList.getId());
        assertEquals(R.id.save_key_btn, editor.saveKeyBtn.getId());
        assertEquals(R.id.pressed_key_name, editor.pressedKeyName.getId());

        ScreenButtonsBinding buttons = ScreenButtonsBinding.inflate(inflater, null, false);
        assertEquals(R.id.screen_buttons, buttons.getRoot().getId());
        // In this binding the root view itself is buttonsLayout.
        assertSame(buttons.getRoot(), buttons.buttonsLayout);
        assertEquals(R.id.close_button, buttons.closeButton.getId());
        // The included binding's root is a child of contentLayout.
        assertTrue(buttons.contentLayout.indexOfChild(buttons.includedBinding.getRoot()) >= 0);
    }
}
