/*
 * RecyclerView adapter for location rows built on data-binding views. Each created row gets the
 * click listener once. On bind, the item is set on the binding and, for type 0 or 1, an image is
 * requested by name from the geo-area or geo-object service obtained through ServiceFactory. The
 * image arrives through a callback, which applies it only if the row still shows the item that
 * asked for it, so a row recycled meanwhile keeps the right picture. updateList swaps the backing
 * list and redraws every row.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.adapters.holders.BaseViewHolder;
import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.databinding.TaskDetailWhereRow2Binding;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.qmxgeoobjects.contract.GeoObjectManager;

import java.util.List;

public class TaskDetailLocalAdapter2 extends RecyclerView.Adapter<BaseViewHolder<TaskDetailWhereRow2Binding>> {

    private List<TaskDetailLocalItem> taskDetailLocalItemList;
    private OnItemListener<TaskDetailLocalItem> onItemClick;

    public TaskDetailLocalAdapter2(List<TaskDetailLocalItem> taskDetailLocalItemList, OnItemListener<TaskDetailLocalItem> onItemClick) {
        this.taskDetailLocalItemList = taskDetailLocalItemList;
        this.onItemClick = onItemClick;
        // Stable ids come from getItemId, so the ids of items in the list are expected to be
        // unique.
        setHasStableIds(true);
    }

    public BaseViewHolder<TaskDetailWhereRow2Binding> onCreateViewHolder(ViewGroup parent, int viewType) {
        TaskDetailWhereRow2Binding binding = TaskDetailWhereRow2Binding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false);
        binding.setItemListener(onItemClick);
        return new BaseViewHolder<>(binding);
    }

    public void onBindViewHolder(BaseViewHolder<TaskDetailWhereRow2Binding> holder, int position) {
        // The holder passes the binding and the item to the private bind method below.
        holder.bind(taskDetailLocalItemList.get(position), this::bind);
    }

    private void bind(TaskDetailWhereRow2Binding binding, TaskDetailLocalItem taskDetailLocalItem) {
        binding.setTask(taskDetailLocalItem);

        Context context = binding.getRoot().getContext();

        if (taskDetailLocalItem.getType() == 0) {
            // Clearing first stops a recycled row from showing the previous item's picture while
            // the new one loads.
            binding.image.setImageDrawable(null);
            ServiceFactory.getInstance()
                    .getService(GeoAreaManager.class, context)
                    .getImage(context, taskDetailLocalItem.getImageName(), (imageName, drawable, tag) -> showImageIfCurrent(binding, taskDetailLocalItem, imageName, drawable));
        } else if (taskDetailLocalItem.getType() == 1) {
            binding.image.setImageDrawable(null);
            ServiceFactory.getInstance()
                    .getService(GeoObjectManager.class, context)
                    .getImage(context, taskDetailLocalItem.getImageName(), (imageName, drawable, tag) -> showImageIfCurrent(binding, taskDetailLocalItem, imageName, drawable));
        }
    }

    private void showImageIfCurrent(TaskDetailWhereRow2Binding binding, TaskDetailLocalItem item, String imageName, Drawable drawable) {
        // Compares the bound task by identity. A callback for an item whose row has since been
        // rebound to another item is dropped.
        if (binding.getTask() == item) {
            showImage(binding, imageName, drawable);
        }
    }

    @Override
    public int getItemCount() {
        return taskDetailLocalItemList.size();
    }

    public long getItemId(int position) {
        return taskDetailLocalItemList.get(position).getId();
    }

    private void showImage(TaskDetailWhereRow2Binding binding, String imageName, Drawable drawable) {
        // A missing name or drawable hides the view. INVISIBLE keeps the view's space in the
        // layout.
        if (imageName != null && drawable != null) {
            binding.image.setVisibility(View.VISIBLE);
            binding.image.setImageDrawable(drawable);
        } else {
            binding.image.setVisibility(View.INVISIBLE);
            binding.image.setImageDrawable(null);
        }
    }

    public void updateList(List<TaskDetailLocalItem> taskDetailLocalItemList) {
        this.taskDetailLocalItemList = taskDetailLocalItemList;
        // Every row is refreshed, because no difference between the old and new lists is computed.
        notifyDataSetChanged();
    }

}
