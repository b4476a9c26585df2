/*
 * Abstract data binding for the keymap_edit layout, which edits one key mapping. It holds that
 * layout's views: the action spinner, the pressed key's code and name, the remote control id, the
 * long-press checkbox, and the cancel, delete, reset and save buttons. A concrete subclass finds
 * the views and passes them in, and inflate builds one through the default binding component.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public abstract class KeymapEditBindingBase extends ViewDataBinding {

    public final Spinner actionList;

    public final Button cancelBtn;

    public final Button deleteBtn;

    public final CheckBox longKeyPressCheckbox;

    public final TextView pressedKeyCode;

    public final TextView pressedKeyName;

    public final TextView remoteControlIdText;

    public final Button resetBtn;

    public final Button saveKeyBtn;

    public KeymapEditBindingBase(Object bindingComponent, View root, int localFieldCount, Spinner actionList,
            Button cancelBtn, Button deleteBtn, CheckBox longKeyPressCheckbox, TextView pressedKeyCode,
            TextView pressedKeyName, TextView remoteControlIdText, Button resetBtn, Button saveKeyBtn) {
        super(bindingComponent, root, localFieldCount);
        this.actionList = actionList;
        this.cancelBtn = cancelBtn;
        this.deleteBtn = deleteBtn;
        this.longKeyPressCheckbox = longKeyPressCheckbox;
        this.pressedKeyCode = pressedKeyCode;
        this.pressedKeyName = pressedKeyName;
        this.remoteControlIdText = remoteControlIdText;
        this.resetBtn = resetBtn;
        this.saveKeyBtn = saveKeyBtn;
    }

    public static KeymapEditBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast holds only if the layout's binding is a KeymapEditBindingBase subclass; with
        // attachToRoot false, root only supplies layout params.
        return (KeymapEditBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.keymap_edit,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
