package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mymagic.stb.tv.R;

public abstract class BackupFileListBindingBase extends ViewDataBinding {

    public final RecyclerView backupFileList;

    public final TextView selectFilesTitle;

    public BackupFileListBindingBase(Object bindingComponent, View root, int localFieldCount,
            RecyclerView backupFileList, TextView selectFilesTitle) {
        super(bindingComponent, root, localFieldCount);
        this.backupFileList = backupFileList;
        this.selectFilesTitle = selectFilesTitle;
    }

    public static BackupFileListBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (BackupFileListBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.backup_file_list,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
