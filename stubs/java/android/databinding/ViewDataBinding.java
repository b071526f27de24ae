// Stand-in for android.databinding.ViewDataBinding (the data binding runtime, not served): the base
// of a generated layout binding, named by the mappers. No layout of the app binds data, so no
// binding class extends it.
package android.databinding;

public abstract class ViewDataBinding {
}
