/*
 * Binding for a layout with two buttons that open the save and restore screens; nothing is bound,
 * so the class only resolves the buttons and keeps a dirty flag. The public constructor maps views
 * into three slots, and the private one passes the buttons to the base class in reverse slot order
 * (restore, then save) and requests a first rebind.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public class BackupOptionsBinding extends ImportExportFragmentBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final LinearLayout rootLayout;

  /**
   * hasPendingBindings reports true until executeBindings resets this to zero.
   */
  public long mDirtyFlags = -1L;

  static {
    // Slot numbers start at 1 because slot 0 of the mapped array holds the root layout.
    sViewsWithIds.put(R.id.open_save_backup_fragment, 1);
    sViewsWithIds.put(R.id.open_restore_backup_fragment, 2);
  }

  public BackupOptionsBinding(
      final DataBindingComponent bindingComponent, final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
        sViewsWithIds));
  }

  private BackupOptionsBinding(final DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[2]
        , (Button) bindings[1]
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
      // Only bit 0 is used, since the layout has no variables of its own.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
