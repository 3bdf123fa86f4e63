package com.dornevan.components.taskmanagement.adpaters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.view.StateView;
import com.dornevan.userstate.dataobj.UserStateGrid;

import java.util.List;

/**
 * Adapter class used to display states in a grid layout
 */
public class StateAdapter extends BaseAdapter {

    private Context context;
    private List<UserStateGrid> stateList;
    /**
     * Stays -1 until setCurrentStateId is called.
     */
    private int currentStateId = -1;

    public StateAdapter(Context context, List<UserStateGrid> stateList)
    {
        this.context = context;
        this.stateList = stateList;
    }

    /**
     * Get the state identifier which is currently set for the user
     * @return An integer value equal to client state identifier
     */
    public int getCurrentStateId()
    {
        return currentStateId;
    }

    /**
     * Set the state identifier for the current user
     * @param currentStateId An integer value equal to the current state identifer
     */
    public void setCurrentStateId(int currentStateId)
    {
        this.currentStateId = currentStateId;
    }

    /**
     * Get context in which this adapter is declared
     * @return Adapter's context as Context
     */
    public Context getContext()
    {
        return context;
    }

    @Override
    public int getCount()
    {
        // stateList must not be null; an empty list shows no cells.
        return stateList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return stateList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are the event type ids, not list positions.
        return stateList.get(position).getEventTypeId();
    }

    /**
     * Create a view object corresponding to the desired item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getStateView(position, convertView, parent);
    }

    /**
     * Creation of a view for the state on a desired position
     * @param position An integer value equal to the position of the desired state in the list of states
     * @param convertView View from which the adapter is seeking a view
     * @param parent View's parent
     * @return An instance of StateView which stands for the desired state display
     */
    private View getStateView(int position, View convertView, ViewGroup parent)
    {
        // A new StateView is built on every call, with the column width measured again each time.
        return new StateView(parent.getContext(), stateList.get(position), getViewWidth());
    }

    /**
     * Get width of the view
     * @return An integer which represents View's width
     */
    private int getViewWidth()
    {
        Point point = new Point();
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager windowManager = ((Activity)getContext()).getWindowManager();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) //API >= 13
        {
            windowManager.getDefaultDisplay().getSize(point);
            // Width of one grid column. Example: a 1080 px wide display with 3 columns gives 360.
            return point.x / getContext().getResources().getInteger(R.integer.StateViewGrid_nColumns);
        }
        else //For API < 13 the display width is read directly
        {
            return windowManager.getDefaultDisplay().getWidth() / getContext().getResources().getInteger(R.integer.StateViewGrid_nColumns);
        }
    }
}
