/*
 * Shows a list of TaskDigitalObject rows in a RecyclerView, each bound through a data-binding
 * layout that receives the object and a shared click listener. The adapter keeps the caller's list
 * by reference, so update replaces it and addNewTaskDigitalObject appends to it, and both are
 * followed by a full redraw.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.adapters.holders.BaseViewHolder;
import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.databinding.TaskDigitalObjectDetailBinding;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;

import java.util.List;

public class TaskLocationDigitalObjectsDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder<TaskDigitalObjectDetailBinding>>
{
    private List<TaskDigitalObject> taskDigitalObjectList;

    private OnItemListener<TaskDigitalObject> onItemClick;

    public TaskLocationDigitalObjectsDetailsAdapter(List<TaskDigitalObject> taskDigitalObjectList, OnItemListener<TaskDigitalObject> onItemClick)
    {
        this.taskDigitalObjectList = taskDigitalObjectList;
        this.onItemClick = onItemClick;
        // Stable ids must be turned on before the adapter gets observers, hence the call in the
        // constructor; getItemId then supplies each object's digital object id.
        this.setHasStableIds(true);
    }

    @Override
    public BaseViewHolder<TaskDigitalObjectDetailBinding> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        TaskDigitalObjectDetailBinding binding = TaskDigitalObjectDetailBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        // The listener is set once per created holder, not on every bind, since it is the same for
        // every row.
        binding.setItemListener(onItemClick);

        return new BaseViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<TaskDigitalObjectDetailBinding> holder, int position)
    {
        // Passes the row's object together with this adapter's bind method.
        holder.bind(taskDigitalObjectList.get(position), this::bind);
    }

    private void bind(TaskDigitalObjectDetailBinding binding, TaskDigitalObject object)
    {
        binding.setDigitalObject(object);
    }

    @Override
    public int getItemCount()
    {
        return taskDigitalObjectList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Require setHasStableIds(true);
        return taskDigitalObjectList.get(position).getDigitalObjectId();
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show after the next
     * notify.
     */
    public void update(List<TaskDigitalObject> taskDigitalObjectList)
    {
        this.taskDigitalObjectList = taskDigitalObjectList;
        notifyDataSetChanged();
    }

    public void addNewTaskDigitalObject(TaskDigitalObject object)
    {
        // Appends to the shared list, so the list passed in must accept add, and the caller sees
        // the new element too.
        taskDigitalObjectList.add(object);
        notifyDataSetChanged();
    }
}
