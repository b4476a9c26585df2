/*
 * Data binding for a layout with no bound variables: it has nothing to update, never reports
 * pending work and ignores field changes. Tagging the root with itself under the dataBinding id
 * lets lookups from the root view find this binding.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public class IncludedButtonsBinding extends ViewDataBinding {

    public IncludedButtonsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(R.id.dataBinding, this);
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
