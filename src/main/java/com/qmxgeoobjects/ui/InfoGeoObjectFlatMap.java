/*
 * Shows a map with one marker and returns the position the user chooses. The start position comes
 * from the intent extras, or from the saved state after the activity is recreated. The map loads
 * asynchronously in a fragment, and onMapReady places the marker and the camera. Taps and drag
 * ends both go through moveTo, which updates position and the single marker. The result is set on
 * confirm or, in auto update mode, after every move.
 */
package com.qmxgeoobjects.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map to choose a position. Extras: CURRENTLOCATION (LatLng, the position shown first),
 * GEOOBJECTTITLE (the marker's title), DRAGDISABLED (the marker cannot be dragged; a tap on the
 * map still moves it) and AUTOUPDATE (the chosen position is returned at each change, without the
 * confirm button). The result (RESULT_OK) carries the chosen position as CURRENTLOCATION.
 */
public class InfoGeoObjectFlatMap extends AppCompatActivity implements OnMapReadyCallback {

    public static final String AUTOUPDATE = "AUTOUPDATE";
    public static final String GEOOBJECTTITLE = "GEOOBJECTTITLE";
    public static final String CURRENTLOCATION = "CURRENTLOCATION";
    public static final String DRAGDISABLED = "DRAGDISABLED";

    private static final float DEFAULT_ZOOM = 15f;

    private LatLng position;
    private String title;
    private boolean dragDisabled;
    private boolean autoUpdate;
    /**
     * Created at the first placement and only moved after that, so the map holds one marker of
     * this screen.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getParcelable(CURRENTLOCATION);
            title = extras.getString(GEOOBJECTTITLE);
            dragDisabled = extras.getBoolean(DRAGDISABLED, false);
            autoUpdate = extras.getBoolean(AUTOUPDATE, false);
        }
        // A position saved before recreation wins over the extras, so a marker moved before a
        // rotation stays where it was put.
        if (savedInstanceState != null && savedInstanceState.getParcelable(CURRENTLOCATION) != null) {
            position = savedInstanceState.getParcelable(CURRENTLOCATION);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout mapContainer = new FrameLayout(this);
        // The fragment transaction needs a container id, and this view is built in code without
        // one.
        mapContainer.setId(View.generateViewId());
        root.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // In auto update mode there is no button: the result is already set on each move and
        // leaving the screen returns it.
        if (!autoUpdate) {
            Button confirm = new Button(this);
            confirm.setText(R.string.geo_map_confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPosition();
                    finish();
                }
            });
            root.addView(confirm);
        }
        setContentView(root);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(mapContainer.getId(), mapFragment).commit();
        // onMapReady runs later, once the map exists; no map call is made before then.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (position != null) {
            outState.putParcelable(CURRENTLOCATION, position);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // With no start position there is no marker and no camera move until the first tap creates
        // the marker.
        if (position != null) {
            placeMarker(map, position);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));
        }
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                moveTo(map, latLng);
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker dragged) {
            }

            @Override
            public void onMarkerDrag(Marker dragged) {
            }

            @Override
            public void onMarkerDragEnd(Marker dragged) {
                // Only the end of a drag updates the position; the start and intermediate drag
                // events do nothing.
                moveTo(map, dragged.getPosition());
            }
        });
    }

    private void placeMarker(GoogleMap map, LatLng latLng) {
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(latLng).title(title).draggable(!dragDisabled));
        } else {
            marker.setPosition(latLng);
        }
    }

    private void moveTo(GoogleMap map, LatLng latLng) {
        position = latLng;
        placeMarker(map, latLng);
        if (autoUpdate) {
            returnPosition();
        }
    }

    private void returnPosition() {
        // With no position yet no result is set, so if none was set before the caller gets the
        // default result, RESULT_CANCELED.
        if (position != null) {
            Intent data = new Intent();
            data.putExtra(CURRENTLOCATION, position);
            // In auto update mode this runs again after each move, and the last call replaces the
            // earlier result.
            setResult(RESULT_OK, data);
        }
    }
}
