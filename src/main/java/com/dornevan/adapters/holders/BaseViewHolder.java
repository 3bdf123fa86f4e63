package com.dornevan.adapters.holders;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view holder around a data binding. {@link #bind} hands the binding and the item to
 * the caller's binder and runs the pending bindings at once, so a recycled row never shows the
 * previous row's data.
 *
 * @param <T> binding type
 */
public class BaseViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

    /** Fills a binding from an item. */
    public interface Binder<T, I> {
        void bind(T binding, I item);
    }

    private final T binding;

    public BaseViewHolder(@NonNull T binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public T getBinding() {
        return binding;
    }

    public <I> void bind(I item, Binder<T, I> binder) {
        binder.bind(binding, item);
        binding.executePendingBindings();
    }

    public void unbind() {
        binding.unbind();
    }
}
