/*
 * Loads the geo objects returned by MobileGeoObjectsSyncHelper.getAllWithErrors into a list that
 * is built in code. When the list is empty, a text is shown in its place. A long press asks for
 * confirmation, then removes the object by its local id and reloads the list. Every change to the
 * shown data goes through refresh, which refills the shared items list in place and then tells the
 * adapter.
 */
package com.qmxgeoobjects.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;
import com.qmxgeoobjects.dal.MobileGeoObject;
import com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the geo objects created on the device that the server refused, each with the server's
 * message. A long press offers to delete one.
 */
public class InfoGeoObjectsWithErrors extends AppCompatActivity {

    /**
     * The adapter keeps a reference to this exact list, so it must be cleared and refilled, never
     * reassigned, or the screen stops following it.
     */
    private final List<MobileGeoObject> items = new ArrayList<>();
    private ArrayAdapter<MobileGeoObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.geo_errors_empty);
        // Converts 16 dp to pixels for the empty text, e.g. a density of 2.0 gives 32 px on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        empty.setPadding(padding, padding, padding, padding);

        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        // The list and the text overlap in the frame; the ListView itself hides the text while the
        // adapter has items and shows it when the count is zero.
        list.setEmptyView(empty);

        // The adapter must exist before the first refresh below, since refresh calls
        // notifyDataSetChanged on it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MobileGeoObject geoObject = items.get(position);
                new AlertDialog.Builder(InfoGeoObjectsWithErrors.this)
                        .setMessage(R.string.geo_errors_delete_question)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal is by local id, then the whole list is reloaded from the
                                // helper rather than edited by position.
                                MobileGeoObjectsSyncHelper.remove(InfoGeoObjectsWithErrors.this, geoObject.getLocalId());
                                refresh();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true;
            }
        });
        setContentView(root);
        refresh();
    }

    private void refresh() {
        items.clear();
        items.addAll(MobileGeoObjectsSyncHelper.getAllWithErrors(this));
        adapter.notifyDataSetChanged();
    }
}
