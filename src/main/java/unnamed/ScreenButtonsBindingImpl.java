/*
 * Hand-written data binding for the screen buttons layout. mapBindings finds the views whose ids
 * are listed in sViewsWithIds, and the private constructor passes them into the superclass slots
 * along with a nested IncludedButtonsBinding. Binding state is a single dirty flag guarded by the
 * instance lock. setModel and invalidateAll set the flag and request a rebind, and executeBindings
 * clears it without touching any view.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import mymagic.stb.tv.R;

public class ScreenButtonsBindingImpl extends ScreenButtonsBinding {

    /**
     * Maps view ids to slots in the bindings array. Slot 0 is the root layout, so mapBindings is
     * asked for 4 slots in all.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.close_button, 1);
        sViewsWithIds.put(R.id.content_layout, 2);
        sViewsWithIds.put(R.id.included_buttons, 3);
    }

    public boolean dirty = true;

    public ScreenButtonsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ScreenButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, null, null, null, null, null, null, null, null, null, null, null, null,
                (ImageButton) bindings[1], null, null, null, null, null, null, (RelativeLayout) bindings[0],
                (LinearLayout) bindings[2], null, new IncludedButtonsBinding(bindingComponent, (View) bindings[3]));
        // Tagging the root with this binding lets the data binding library find it again from the
        // view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void setModel(ScreenButtonsModel model) {
        // Storing the model changes no view; it only marks the binding dirty and asks for a
        // rebind.
        mModel = model;
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Only clears the flag under the same lock that hasPendingBindings and invalidateAll use,
        // so no view is updated here.
        synchronized (this) {
            dirty = false;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }
}
