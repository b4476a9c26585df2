/*
 * Connects the password dialog's views to the fields declared by LoginDialogBinding. viewIdMap
 * gives each view id its slot in the array that mapBindings fills, with slot 0 for the root. The
 * private constructor passes those slots to the superclass in the superclass's own order. The
 * binding has no expressions, so the dirty flags only record whether a rebind was requested.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public class PasswordDialogBinding extends LoginDialogBinding {

    public final LinearLayout rootLayout;

    public static final ViewDataBinding.IncludedLayouts includes = null;
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.edit_name, 1);
        viewIdMap.put(R.id.edit_password, 2);
        viewIdMap.put(R.id.error_text, 3);
        viewIdMap.put(R.id.show_password_checkbox, 4);
        viewIdMap.put(R.id.btn_cancel, 5);
        viewIdMap.put(R.id.btn_ok, 6);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears the flags.
     */
    public long dirtyFlags = -1L;

    public PasswordDialogBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, includes, viewIdMap));
    }

    private PasswordDialogBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {

        // Slots 5 and 6 are the cancel and OK buttons, and slots 1 to 4 are the name, password,
        // error text and checkbox, matching the numbers in viewIdMap.
        super(bindingComponent, view, 0, (Button) bindings[5],
                (Button) bindings[6], (EditText) bindings[1],
                (EditText) bindings[2], (TextView) bindings[3], (CheckBox) bindings[4]);

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);

        // Lets the data binding runtime find this binding again from its root view.
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long bindings;
        synchronized(this) {
            bindings = dirtyFlags;
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
