/*
 * Maps a layout resource id to the data binding class for that layout, so the data binding
 * framework can wrap an inflated root view in the matching binding object. Each known layout gets
 * a fresh binding built from the given component and view. The class names do not always follow
 * the layout names: fragment_import_export, for example, yields BackupOptionsBinding.
 */
package androidx.databinding;

import android.view.View;

import mymagic.stb.tv.R;
import unnamed.BackupFileListBinding;
import unnamed.BackupOptionsBinding;
import unnamed.KeymapEditBinding;
import unnamed.KeymapItemBinding;
import unnamed.PasswordDialogBinding;
import unnamed.ScreenButtonsBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_import_export) {
            return new BackupOptionsBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.backup_file_list) {
            return new BackupFileListBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.keymap_edit) {
            return new KeymapEditBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.password_dialog) {
            return new PasswordDialogBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.fragment_screen_buttons) {
            return new ScreenButtonsBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.keymap_item) {
            return new KeymapItemBinding(bindingComponent, view);
        }
        // Any other id gets null rather than an exception, so callers have to check the result.
        return null;
    }
}
