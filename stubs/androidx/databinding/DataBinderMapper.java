// Stand-in for androidx.databinding.DataBinderMapper of the AndroidX data binding runtime (an AAR).
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
