/*
 * Shows GeoArea objects as informationviewrow rows, each filled by a GeoAreasErrorListHolder. The
 * holder gets the area's mobile geo area, no type icon, and the location passed to the
 * constructor. The constructor builds a letter index for fast scrolling once. Each uppercase first
 * letter of a name maps to the position of the first row that starts with it, and the sorted
 * letters become the sections.
 */
package com.galratec.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.galratec.R;
import com.galratec.dal.GeoArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeoAreasErrorListAdapter extends ArrayAdapter<GeoArea> implements SectionIndexer, Filterable {
    private ArrayList<GeoArea> model = new ArrayList<GeoArea>();
    private Activity context = null;
    ArrayList<String> letterList = new ArrayList<String>();
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    private Location currentLoction = null;
    
    public GeoAreasErrorListAdapter(Activity ctx, ListView lv,ArrayList<GeoArea> model, final Map<String, Drawable> icons, Location currentLocation) {
        super(ctx, R.layout.informationviewrow, model);

        this.currentLoction = currentLocation; 
        this.context=ctx;
        this.model=model;

        // The loop runs from the last row to the first, so earlier positions overwrite later ones.
        // For example, with "Alpha" at 0, "Beta" at 1 and "apple" at 2, "A" is first set to 2 and
        // then to 0. Empty names are stored under " ". A null name throws.
        for (int i = model.size()-1; i >= 0; i--) {
            String element = model.get(i).getName();
            if(element.length() != 0)
                alphaIndexer.put(element.substring(0, 1).toUpperCase(Locale.getDefault()), i);
            else
                alphaIndexer.put(" ", i);
            
            // The letter list is rebuilt and sorted on every pass, but only the result of the last
            // pass is kept.
            letterList = new ArrayList<String>(alphaIndexer.keySet());
            
            Collections.sort(letterList);
        }
    }
    
    @Override
    public View getView(int position,
                                View convertView,
                                ViewGroup parent) {
        View row=convertView;
        GeoAreasErrorListHolder holder=null;
        
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            row=inflater.inflate(R.layout.informationviewrow, parent, false);
            holder=new GeoAreasErrorListHolder(row);
            row.setTag(holder);
        }
        else {
            holder=(GeoAreasErrorListHolder)row.getTag();
        }

        holder.populateFrom(model.get(position).getMobileGeoArea(), null, context, currentLoction);
        
        return (row);
    }

    @Override
    public int getPositionForSection(int section) {
        // The section must be an index into the sorted letter list. Each letter in that list is a
        // key of the map, so the lookup finds a value.
        return alphaIndexer.get(letterList.get(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, whatever letter its row starts with.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return letterList.toArray();
    }
}
