package androidx.databinding;

/**
 * The app's data binding component. No layout of the app uses an instance binding adapter, so the
 * component has no getters; bindings receive it and pass it on unchanged.
 */
public interface DataBindingComponent {
}
