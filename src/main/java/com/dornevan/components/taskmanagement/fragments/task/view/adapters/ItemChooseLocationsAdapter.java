/*
 * RecyclerView adapter that shows location choices through data binding. Each row inflates
 * ItemChooseLocationsBinding, and the item is set as the binding's variable by the private bind
 * callback. Row ids come from each item's getId, with stable ids enabled. The list passed in is
 * kept by reference and returned by getItemChooseLocationList, so changes to it appear only after
 * the usual RecyclerView notify calls.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.adapters.holders.BaseViewHolder;
import com.dornevan.components.taskmanagement.databinding.ItemChooseLocationsBinding;
import com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation;

import java.util.List;

public class ItemChooseLocationsAdapter extends RecyclerView.Adapter<BaseViewHolder<ItemChooseLocationsBinding>> {

    private List<ItemChooseLocation> itemChooseLocationList;

    public ItemChooseLocationsAdapter(List<ItemChooseLocation> itemChooseLocationList) {
        this.itemChooseLocationList = itemChooseLocationList;

        // Stable ids let RecyclerView match rows across data changes, so item ids must be unique
        // within the list.
        setHasStableIds(true);
    }

    @Override
    public BaseViewHolder<ItemChooseLocationsBinding> onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToParent is false because RecyclerView attaches the row view itself.
        ItemChooseLocationsBinding itemChooseLocationsBinding = ItemChooseLocationsBinding.inflate(
                LayoutInflater.from(viewGroup.getContext()),
                viewGroup,
                false
        );
        return new BaseViewHolder<>(itemChooseLocationsBinding);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ItemChooseLocationsBinding> viewHolder, int position) {
        // Hands the item at this position to the holder together with the private bind method as
        // the callback.
        viewHolder.bind(itemChooseLocationList.get(position), this::bind);
    }

    private void bind(ItemChooseLocationsBinding binding, ItemChooseLocation itemChooseLocation) {
        binding.setItem(itemChooseLocation);
    }

    @Override
    public int getItemCount() {
        return itemChooseLocationList.size();
    }

    @Override
    public long getItemId(int position) {
        // The item's own id is used as the row id, which stable ids require.
        return itemChooseLocationList.get(position).getId();
    }

    public List<ItemChooseLocation> getItemChooseLocationList() {
        return itemChooseLocationList;
    }
}
