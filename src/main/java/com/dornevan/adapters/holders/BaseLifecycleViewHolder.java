package com.dornevan.adapters.holders;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A {@link BaseViewHolder} that is the lifecycle owner of its binding: started while its view is
 * attached to the window, so observed live data updates the row only while it is on screen.
 *
 * @param <T> binding type
 */
public class BaseLifecycleViewHolder<T extends ViewDataBinding> extends BaseViewHolder<T> implements LifecycleOwner {

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public BaseLifecycleViewHolder(@NonNull T binding) {
        super(binding);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        binding.setLifecycleOwner(this);
    }

    /** Call from the adapter's onViewAttachedToWindow. */
    public void onAttached() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    /** Call from the adapter's onViewDetachedFromWindow. */
    public void onDetached() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
