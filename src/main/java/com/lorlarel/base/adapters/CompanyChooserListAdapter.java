/*
 * Feeds a ListView with company rows, each a title plus a switch. getView inflates a row only when
 * no recycled view is supplied, caches a CompanyChooserListHolder in the view's tag, and hands the
 * holder the item at that position together with the one listener shared by all rows.
 */
package com.lorlarel.base.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornevan.adapters.IListItemClick;
import com.lorlarel.base.R;

import java.util.ArrayList;

public class CompanyChooserListAdapter extends ArrayAdapter<CompanyChooserListItem>
{
	private ArrayList<CompanyChooserListItem> model = new ArrayList<CompanyChooserListItem>();
	private IListItemClick listener;
	private LayoutInflater inflater;
	
    public CompanyChooserListAdapter(Activity context,IListItemClick listener,ArrayList<CompanyChooserListItem> model) 
    {
        super(context, R.layout.companychooserrow, model);
        // The caller's list replaces the empty default and is the same list given to the
        // superclass, so changes the caller makes to it show up on the next getView.
        this.model=model;
        this.listener=listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        CompanyChooserListHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored as the tag for later reuse.
        if (convertView == null) 
        {
        	convertView = inflater.inflate(R.layout.companychooserrow, parent, false);
        	holder = new CompanyChooserListHolder(convertView);
        	convertView.setTag(holder);
        }
        else 
        {
        	// A recycled row already carries the holder set when it was first inflated, so the
        	// findViewById lookups are not repeated.
        	holder = (CompanyChooserListHolder) convertView.getTag();
        }

        holder.populateFrom(model.get(position),listener);

        return (convertView);
    }

}
