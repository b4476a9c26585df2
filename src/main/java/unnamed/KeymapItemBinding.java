/*
 * Data binding for one keymap_item row showing a KeymapItem: its key name, its action, and a
 * long-press marker that is visible only for long-press items. setItem and invalidateAll mark the
 * binding dirty and ask for a rebind. executeBindings later copies the item, clears the flag and
 * updates the views, and hasPendingBindings reports the flag.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public class KeymapItemBinding extends ViewDataBinding {

    /**
     * Maps view ids to the indexes the constructor reads from the bindings array; mapBindings
     * sizes that array at 4 so indexes 1 to 3 fit.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.key_name, 1);
        sViewsWithIds.put(R.id.key_action, 2);
        sViewsWithIds.put(R.id.key_long_press, 3);
    }

    public final TextView keyName;

    public final TextView keyAction;

    public final TextView keyLongPress;

    public KeymapItem item;

    public boolean dirty = true;

    public KeymapItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private KeymapItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        keyName = (TextView) bindings[1];
        keyAction = (TextView) bindings[2];
        keyLongPress = (TextView) bindings[3];
        root.setTag(R.id.dataBinding, this);
        // Forces the first rebind, so the views are filled even before setItem is called.
        invalidateAll();
    }

    public static KeymapItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (KeymapItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.keymap_item, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public void setItem(KeymapItem item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        KeymapItem item;
        // The item is copied and the flag cleared under the lock before the views change, so a
        // setItem arriving meanwhile sets dirty again and gets its own rebind.
        synchronized (this) {
            item = this.item;
            dirty = false;
        }
        // A null item blanks both texts and hides the marker.
        keyName.setText(item == null ? null : item.keyName);
        keyAction.setText(item == null ? null : item.action);
        keyLongPress.setVisibility(item != null && item.longPress ? View.VISIBLE : View.GONE);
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
        return false;
    }
}
