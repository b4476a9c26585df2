/*
 * Binding for the key edit layout, which shows the pressed key's name and code, the remote id, an
 * action list, a long-press checkbox and four buttons. Nothing is bound, so it only resolves the
 * views and keeps a dirty flag. The public constructor maps them into ten slots; the private one
 * passes them to the base class in the order its parameters expect and requests a first rebind.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public class KeymapEditBinding extends KeymapEditBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final LinearLayout rootLayout;

  public long mDirtyFlags = -1L;

  static {
    // Slots run from 1 to 9 because slot 0 is the root layout, which is why mapBindings is asked
    // for 10 slots.
    sViewsWithIds.put(R.id.pressed_key_name, 1);
    sViewsWithIds.put(R.id.pressed_key_code, 2);
    sViewsWithIds.put(R.id.remote_control_id_text, 3);
    sViewsWithIds.put(R.id.action_list, 4);
    sViewsWithIds.put(R.id.long_key_press_checkbox, 5);
    sViewsWithIds.put(R.id.save_key_btn, 6);
    sViewsWithIds.put(R.id.reset_btn, 7);
    sViewsWithIds.put(R.id.cancel_btn, 8);
    sViewsWithIds.put(R.id.delete_btn, 9);
  }

  public KeymapEditBinding(final DataBindingComponent bindingComponent,
      final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes,
        sViewsWithIds));
  }

  private KeymapEditBinding(final DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    // The argument order differs from the slot order: the spinner in slot 4 comes first and the
    // save button in slot 6 comes last, so the two must be kept in step when the layout changes.
    super(bindingComponent, root, 0
        , (Spinner) bindings[4]
        , (Button) bindings[8]
        , (Button) bindings[9]
        , (CheckBox) bindings[5]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (Button) bindings[7]
        , (Button) bindings[6]
    );
    rootLayout = (LinearLayout) bindings[0];
    rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean onFieldChange(final int localFieldId, final Object object,
      final int fieldId) {
    switch (localFieldId) {
      case 0: {
        return false;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 is the only flag, as the layout declares no variables.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Reads and clears the flags under the lock; with no bound expressions nothing else is done.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
