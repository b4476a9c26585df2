// Stand-in for androidx.databinding.DataBindingComponent of the AndroidX data binding runtime (an AAR).
package androidx.databinding;

public interface DataBindingComponent {
}
