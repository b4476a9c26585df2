/*
 * Abstract data binding for the password_dialog layout, which asks for a name and a password. It
 * holds the two edit fields, the error text, the show-password checkbox and the OK and cancel
 * buttons. A concrete subclass supplies the views, and inflate builds one through the default
 * binding component.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public abstract class LoginDialogBinding extends ViewDataBinding {

    public final Button btnCancel;

    public final Button btnOk;

    public final EditText editName;

    public final EditText editPassword;

    public final TextView errorText;

    public final CheckBox showPasswordCheckbox;

    public LoginDialogBinding(Object bindingComponent, View root, int localFieldCount, Button btnCancel,
            Button btnOk, EditText editName, EditText editPassword, TextView errorText,
            CheckBox showPasswordCheckbox) {
        super(bindingComponent, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.editName = editName;
        this.editPassword = editPassword;
        this.errorText = errorText;
        this.showPasswordCheckbox = showPasswordCheckbox;
    }

    public static LoginDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast holds only if the layout's binding extends LoginDialogBinding; with
        // attachToRoot false, root only supplies layout params.
        return (LoginDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.password_dialog,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
