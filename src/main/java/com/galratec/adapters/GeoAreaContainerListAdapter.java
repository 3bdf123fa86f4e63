/*
 * Turns a list of container items into rows of the infogeoareacontainerlist layout, one
 * GeoAreaContainerListHolder per row. A new row gets a holder that is given the click observer
 * passed to the constructor, and the holder is stored as the row's tag. A recycled row gets its
 * holder back from the tag and is only refilled. Row count and items come from the model field,
 * which setModel replaces before calling notifyDataSetChanged.
 */
package com.galratec.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratec.R;

import java.util.ArrayList;

public class GeoAreaContainerListAdapter extends ArrayAdapter<GeoAreaContainerListItem> {
    private ArrayList<GeoAreaContainerListItem> model = new ArrayList<GeoAreaContainerListItem>();
    private Activity context = null;
    private IGeoAreaContainerListItemClick observer=null;
    
    public GeoAreaContainerListAdapter(Activity context, IGeoAreaContainerListItemClick obs, ListView lv,ArrayList<GeoAreaContainerListItem> model) {
        super(context, R.layout.infogeoareacontainerlist, model);

        this.context=context;
        this.model=model;
        this.observer=obs;
    }
    
    @Override
    public View getView(int position,
                                View convertView,
                                ViewGroup parent) {
        View row=convertView;
        GeoAreaContainerListHolder holder=null;
        
        // The observer is added only when the holder is created, so a recycled row keeps the
        // observer it was built with.
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            row=inflater.inflate(R.layout.infogeoareacontainerlist, parent, false);
            holder=new GeoAreaContainerListHolder(row,context);
            holder.addObserver(observer);
            row.setTag(holder);
        }
        else {
            holder=(GeoAreaContainerListHolder)row.getTag();
        }

        // The row is refilled on every call because a recycled row still shows the item from its
        // previous position.
        holder.populateFrom(model.get(position));
        
        return (row);
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public GeoAreaContainerListItem getItem(int position) {
        return model.get(position);
    }

    public ArrayList<GeoAreaContainerListItem> getModel() {
        return this.model; 
    }
    /**
     * Replaces the list that getCount, getItem and getView read; the list given to the base
     * adapter's constructor is left as it was.
     */
    public void setModel(ArrayList<GeoAreaContainerListItem> v) {
        this.model=v; 
        notifyDataSetChanged();
    }
}
