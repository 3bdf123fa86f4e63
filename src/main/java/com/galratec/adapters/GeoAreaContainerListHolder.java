/*
 * Links one container row's text, radio button and image button to a GeoAreaContainerListItem and
 * passes its clicks on to the registered observers. The click listeners read the item field when
 * the click happens, so they report the item from the last populateFrom call and do nothing before
 * the first one. Text and radio clicks both call onGeoAreaContainerListClick with the item's
 * number and node id. A button click calls the info callback for information items (node id -1)
 * and the disclosure callback for all other items.
 */
package com.galratec.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galratec.R;

import java.util.ArrayList;
import java.util.Iterator;

public class GeoAreaContainerListHolder {
    private TextView text = null;
    private RadioButton radio = null;
    private ImageButton button = null;

    private Activity context = null;
    /**
     * Set by populateFrom and read by all three click listeners; null until the first populateFrom
     * call.
     */
    GeoAreaContainerListItem item = null;
    /**
     * Observers are told in the order they were added; adding the same observer twice makes it
     * receive each click twice.
     */
    private ArrayList<IGeoAreaContainerListItemClick> observers = new ArrayList<IGeoAreaContainerListItemClick>();

    public GeoAreaContainerListHolder(View row, Activity ctx) {
        this.context = ctx;

        radio = (RadioButton) row.findViewById(R.id.radio);
        button = (ImageButton) row.findViewById(R.id.button);
        text = (TextView) row.findViewById(R.id.text);
        // Made visible here, but populateFrom hides it again for items whose node id is -1.
        radio.setVisibility(View.VISIBLE);
        text.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (item != null) {
                        for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
                            IGeoAreaContainerListItemClick obs = (IGeoAreaContainerListItemClick)iterator.next();
                            obs.onGeoAreaContainerListClick(item.getItemNumber(), item.getNodeId());
                        }
                    }
                }
            });
        radio.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (item != null) {
                        for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
                            IGeoAreaContainerListItemClick obs = (IGeoAreaContainerListItemClick)iterator.next();
                            obs.onGeoAreaContainerListClick(item.getItemNumber(), item.getNodeId());
                        }
                    }
                }
            });

        button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (item != null) {
                        for (IGeoAreaContainerListItemClick obs : observers) {
                            // Chooses the callback separately for each observer, but the item is
                            // the same for all of them, so every observer gets the same kind of
                            // callback.
                            if (item.isInformation()){
                                obs.onGeoAreaContainerInfoClick(item.getItemNumber(), item.getNodeId());
                            }
                            else{
                                obs.onGeoAreaContainerDisclosureClick(item.getItemNumber(), item.getNodeId());
                            }
                        }
                    }
                }
            });

    }


    public void addObserver(IGeoAreaContainerListItemClick obs) {
        observers.add(obs);
    }


    public void removeObserver(IGeoAreaContainerListItemClick obs) {
        // ArrayList.remove takes out only the first equal entry, so an observer added twice stays
        // registered once.
        observers.remove(obs);
    }


    public void populateFrom(GeoAreaContainerListItem i) {
        item = i;

        // The argument must not be null, because it is used directly with no check.
        radio.setChecked(item.isChecked());
        if (item.getTitle() == null) {
            text.setText("");
        } else {
            text.setText(item.getTitle());
            // A title equal to the back-folder string is shown at size 24 and any other title at
            // size 12. The size is set on each call because a recycled row keeps the size of its
            // previous item. A null title clears the text and leaves the size unchanged.
            if (item.getTitle().equals(context.getResources().getString(R.string.ga_container_back_folder))) {
                text.setTextSize(24.0f);
            } else {
                text.setTextSize(12.0f);
            }
        }

        if (item.isInformation()) {
            button.setVisibility(View.VISIBLE);
            button.setImageDrawable(context.getResources().getDrawable(R.drawable.infolist));
        }
        else {
            // A normal item with no children hides the button. INVISIBLE keeps the button's space,
            // so the row layout does not move.
            if (item.getNumChilds() == 0) {
                button.setVisibility(View.INVISIBLE);
            }
            else {
                button.setVisibility(View.VISIBLE);                
                button.setImageDrawable(context.getResources().getDrawable(R.drawable.disclosure));
            }
        }
        // This is the same test as isInformation, so information rows show the info button and no
        // radio button.
        if (item.getNodeId() == -1) {
            radio.setVisibility(View.INVISIBLE);
        }
        else {
            radio.setVisibility(View.VISIBLE);
        }
        

    }
}
