// Stand-in for androidx.databinding.DataBindingUtil of the AndroidX data binding runtime (an AAR).
// As in the real runtime, the layout-to-binding mapping is the app's own DataBinderMapperImpl.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    private static DataBindingComponent defaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        // Nothing here assigns this field, so it stays null; the real class sets it through
        // setDefaultComponent.
        return defaultComponent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) mapper.getDataBinder(bindingComponent, view, layoutId);
    }
}
