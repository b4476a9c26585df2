/*
 * Abstract base of the data binding for the screen buttons layout; a subclass supplies setModel
 * and the views. The constructor keeps the close button, the two layouts and the included layout's
 * binding as fields, and links the included binding back to this one. inflate goes through the
 * default binding component.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mymagic.stb.tv.R;

public abstract class ScreenButtonsBinding extends ViewDataBinding {
  public ScreenButtonsModel mModel;

  public final ImageButton closeButton;

  public final RelativeLayout buttonsLayout;

  public final LinearLayout contentLayout;

  public final IncludedButtonsBinding includedBinding;

  public ScreenButtonsBinding(Object bindingComponent, View root, int localFieldCount,
      Button appLauncher, ImageButton backButton, ImageButton backspaceButton,
      Button circleOfFifthButton, Button containerLayout, Button infoLayout,
      ImageButton homeButton, ImageButton keyboardButton, Button letterA, Button letterB,
      Button letterC, Button letterD, ImageButton closeButton, ImageButton menuButton,
      Button keymapButton, Button mediaButton, Button networkButton, Button storageButton,
      ImageButton videoButton, RelativeLayout buttonsLayout, LinearLayout contentLayout,
      ImageButton volumeButton, IncludedButtonsBinding includedBinding) {
    // The base class is set up first, before the fields are assigned and the included binding is
    // linked.
    super(bindingComponent, root, localFieldCount);
    this.closeButton = closeButton;
    this.buttonsLayout = buttonsLayout;
    this.contentLayout = contentLayout;
    this.includedBinding = includedBinding;
    // Registers this binding as the container of the included layout's binding.
    ViewDataBinding included = this.includedBinding;
    // The included binding may be null, in which case there is nothing to link.
    if (included != null) {
      included.setContainingBinding(this);
    }
  }

  public abstract void setModel(ScreenButtonsModel model);

  public static ScreenButtonsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The cast relies on the binding generated for fragment_screen_buttons extending this class;
    // otherwise it throws ClassCastException.
    return (ScreenButtonsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_screen_buttons, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
