/*
 * Shows GeoArea rows through GeoAreasListHolder, with a text filter and a letter index for fast
 * scrolling. fullmodel is the source the filter searches, and filteredmodel holds the rows on
 * screen. Both start as the same list given to the constructor. The filter matches the query
 * against each area's name or address, ignoring case. publishResults then puts the result in
 * filteredmodel, rebuilds the index and tells the list to redraw.
 */
package com.galratec.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.galratec.R;
import com.galratec.dal.GeoArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class GeoAreasListAdapter extends ArrayAdapter<GeoArea> implements SectionIndexer, Filterable {
    private ArrayList<GeoArea> filteredmodel = new ArrayList<GeoArea>();
    private ArrayList<GeoArea> fullmodel = new ArrayList<GeoArea>();
    private Activity context = null;
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    ArrayList<String> letterList = new ArrayList<String>();

    private Location currentLoction = null;

    /**
     * Made the first time getFilter is called and reused after that, so every query goes through
     * one filter object.
     */
    private GeoAreasFilter filter;
    
    public GeoAreasListAdapter(Activity ctx, ListView lv,ArrayList<GeoArea> model, Location currentLocation) {
        super(ctx, R.layout.informationviewrow, model);

        this.currentLoction = currentLocation; 
        this.context=ctx;
        this.filteredmodel=model;
        this.fullmodel=model;
        // The index is built here from the full list and rebuilt from each filtered result, so
        // its positions refer to the rows shown. Earlier rows overwrite later ones, so each letter
        // maps to its first row. Names must not be null.
        rebuildIndex();
    }

    // Rows come from the filtered list, not the list held by the base adapter
    @Override
    public int getCount() {
        return filteredmodel.size();
    }

    @Override
    public GeoArea getItem(int position) {
        return filteredmodel.get(position);
    }
    
    @Override
    public View getView(int position,
                                View convertView,
                                ViewGroup parent) {
        View row=convertView;
        GeoAreasListHolder holder=null;
        
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            row=inflater.inflate(R.layout.informationviewrow, parent, false);
            holder=new GeoAreasListHolder(row);
            row.setTag(holder);
        }
        else {
            holder=(GeoAreasListHolder)row.getTag();
        }

        holder.populateFrom(filteredmodel.get(position), context, currentLoction);
        
        return (row);
    }

    /**
     * Returns a position in the shown list for the sorted letter at this index.
     */
    @Override
    public int getPositionForSection(int section) {
        // Throws IndexOutOfBoundsException if the section is outside the current letter list. That
        // list shrinks or grows each time a filter result is published.
        return alphaIndexer.get(letterList.get(section));
    }

    /**
     * Clearing the map first removes letters that are no longer in the shown list. For example,
     * the shown list ["Beta", "bank", "Cove"] gives B→0 (position 1 is written first, then
     * overwritten by 0) and C→2, so the sections are [B, C]. A " " key for empty names sorts
     * before letters.
     */
    private void rebuildIndex() {
        alphaIndexer.clear();
        for (int i = filteredmodel.size()-1; i >= 0; i--) {
            String element = filteredmodel.get(i).getName();
            if(element.length() != 0)
                alphaIndexer.put(element.substring(0, 1).toUpperCase(Locale.getDefault()), i);
            else
                alphaIndexer.put(" ", i);
        }
        letterList = new ArrayList<String>(alphaIndexer.keySet());
        Collections.sort(letterList);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return letterList.toArray();
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
            filter = new GeoAreasFilter();

        return filter;
    }

    private class GeoAreasFilter extends Filter {
        protected FilterResults performFiltering(final CharSequence constraint) {

            FilterResults results = new FilterResults();

            ArrayList<GeoArea> filtered = new ArrayList<GeoArea>();

            // A null or empty query returns fullmodel itself, so clearing the search shows the
            // whole list again.
            if (constraint != null && constraint.toString().length() > 0) {

                for (int i=0;i<fullmodel.size();i++){
                    GeoArea area = fullmodel.get(i);
                    // Both sides are lowercased with the default locale. An area whose name
                    // matches is added without checking its address, so it appears only once. The
                    // address is read only when the name does not match, and it must not be null
                    // then.
                    if(area.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                        filtered.add(area);
                    } else if(area.getAddress().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                        filtered.add(area);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();

            } else {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread.
                synchronized (fullmodel) {
                    results.values = fullmodel;
                    results.count = fullmodel.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread, so filteredmodel is only replaced there. The index must
            // be rebuilt before the list is notified, so that section positions point into the new
            // rows.
            filteredmodel = (ArrayList<GeoArea>) results.values;
            rebuildIndex();
            notifyDataSetChanged();
        }
    }

}
