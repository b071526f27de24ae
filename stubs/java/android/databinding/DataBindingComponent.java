// Stand-in for android.databinding.DataBindingComponent (the data binding runtime, not served):
// the per-app holder of binding adapters. No layout of the app binds data, so it holds none.
package android.databinding;

public interface DataBindingComponent {
}
