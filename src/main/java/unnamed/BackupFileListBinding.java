/*
 * Data binding for a layout with a title text and a file list and no bound variables, so it only
 * finds the views and tracks a dirty flag. The public constructor maps the views into a three-slot
 * array. The private constructor hands the list and title to the base class, keeps the root and
 * schedules a rebind. executeBindings only clears the flag, as no expressions are bound.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mymagic.stb.tv.R;

public class BackupFileListBinding extends BackupFileListBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view IDs to slots in the mapBindings array; slot 0 is the root, so the title takes slot 1
   * and the list slot 2.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public final LinearLayout rootLayout;

  /**
   * Starts with every bit set; the constructor's invalidateAll lowers it to bit 0, and
   * executeBindings clears it to zero.
   */
  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.select_files_title, 1);
    sViewsWithIds.put(R.id.backup_file_list, 2);
  }

  public BackupFileListBinding(final DataBindingComponent bindingComponent,
      final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
        sViewsWithIds));
  }

  private BackupFileListBinding(final DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[2]
        , (TextView) bindings[1]
    );
    rootLayout = (LinearLayout) bindings[0];
    rootLayout.setTag(null);
    // Registers this binding on the root under the dataBinding tag so it can be looked up from the
    // view.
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
