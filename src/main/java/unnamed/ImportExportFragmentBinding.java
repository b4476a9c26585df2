/*
 * Binds the import/export fragment layout and exposes its cancel and OK buttons as final fields,
 * which the constructor sets once from the views the data binding runtime locates.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public abstract class ImportExportFragmentBinding extends ViewDataBinding {

    public final Button buttonCancel;

    public final Button buttonOk;

    public ImportExportFragmentBinding(Object bindingComponent, View root, int localFieldCount, Button buttonCancel, Button buttonOk) {
        super(bindingComponent, root, localFieldCount);
        this.buttonCancel = buttonCancel;
        this.buttonOk = buttonOk;
    }

    /**
     * Inflates fragment_import_export through the default binding component; the cast relies on
     * that layout producing a subclass of this binding.
     */
    public static ImportExportFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ImportExportFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_import_export,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
