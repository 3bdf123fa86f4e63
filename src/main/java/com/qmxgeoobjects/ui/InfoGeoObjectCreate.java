/*
 * Shows a form for a new point geo object and saves it at the device's last known position.
 * onCreate lets a subclass add its title bar, appends the scrolling form below it, and starts a
 * background load of the company's non-area types into the type spinner; the types list is changed
 * only on the main thread. Saving checks the name and the position, builds a MobileGeoObject,
 * stores it through MobileGeoObjectsSyncHelper.add, and starts a background sync whose count
 * chooses the final toast. The screen then closes without waiting for that sync.
 */
package com.qmxgeoobjects.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.qmxgeoobjects.dal.MobileGeoObject;
import com.qmxgeoobjects.dal.QuatenusGeoObjectType;
import com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper;
import com.qmxgeoobjects.services.MobileGeoObjectsSyncInfo;
import com.qmxgeoobjects.ticket.loaders.QuatenusGeoObjectTypesTicketLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a geo object at the device's current position: name, type, notes, address, phone number
 * and email. The object is kept on the device and sent to the server at once (AddMobileGeoObject);
 * when it cannot be sent now it goes with the next geo object synchronization.
 * <p>
 * Subclasses give the title bar in {@link #buildTitleBar()} (which may set the content view: the
 * form is then added below it) and the navigation mode.
 */
public class InfoGeoObjectCreate extends AppCompatActivity {

    private static final String LOG_TAG = "InfoGeoObjectCreate";

    private EditText nameEdit;
    private EditText notesEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private Spinner typeSpinner;
    /**
     * Kept parallel to the spinner: spinner position i stands for types.get(i), and loadTypes
     * replaces both together.
     */
    private final List<QuatenusGeoObjectType> types = new ArrayList<>();
    /**
     * Brings background results back to the main thread, the only thread that touches the views
     * and the types list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildTitleBar();

        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        LinearLayout root;
        // If a subclass set a vertical LinearLayout as the content in buildTitleBar, the form is
        // appended under its bar. Any other content, or none, is replaced by a new vertical root.
        if (content.getChildCount() > 0 && content.getChildAt(0) instanceof LinearLayout
                && ((LinearLayout) content.getChildAt(0)).getOrientation() == LinearLayout.VERTICAL) {
            root = (LinearLayout) content.getChildAt(0);
        } else {
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            setContentView(root);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buildForm());
        // Height 0 with weight 1 lets the scroll view take all the height left below the title
        // bar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        loadTypes();
    }

    /** Builds the title bar; by default there is none. */
    protected void buildTitleBar() {
    }

    /** Whether the screen is shown in the folder bar navigation mode. */
    protected boolean folderFleetBarMode() {
        return false;
    }

    /** Whether the folder back button is shown. */
    protected boolean folderBackButtonEnabled() {
        return false;
    }

    private View buildForm() {
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        nameEdit = addEdit(form, R.string.geo_create_name, InputType.TYPE_CLASS_TEXT);
        TextView typeLabel = new TextView(this);
        typeLabel.setText(R.string.geo_create_type);
        form.addView(typeLabel);
        typeSpinner = new Spinner(this);
        form.addView(typeSpinner);
        notesEdit = addEdit(form, R.string.geo_create_notes, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addressEdit = addEdit(form, R.string.geo_create_address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        phoneEdit = addEdit(form, R.string.geo_create_phone, InputType.TYPE_CLASS_PHONE);
        emailEdit = addEdit(form, R.string.geo_create_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button save = new Button(this);
        save.setText(R.string.geo_create_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(save);
        return form;
    }

    private EditText addEdit(LinearLayout form, int hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    /** The point geo object types of the company, for the type list (read in the background). */
    private void loadTypes() {
        final Context context = getApplicationContext();
        // The loader's request runs on its own thread so the main thread is not blocked while the
        // types arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
                final List<QuatenusGeoObjectType> loaded = new ArrayList<>();
                for (QuatenusGeoObjectType type : new QuatenusGeoObjectTypesTicketLoader(preferences.getCompanyId())
                        .load(context, preferences, null)) {
                    // Area types are left out because the created object is a single point.
                    if (!type.isArea()) {
                        loaded.add(type);
                    }
                }
                // The list is built on the worker thread and copied into types only on the main
                // thread, so save never sees it half filled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        types.clear();
                        types.addAll(loaded);
                        List<String> names = new ArrayList<>();
                        for (QuatenusGeoObjectType type : types) {
                            // The spinner shows the descriptions in the same order as types, which
                            // keeps positions matching.
                            names.add(type.getDescription());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(InfoGeoObjectCreate.this,
                                android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        typeSpinner.setAdapter(adapter);
                    }
                });
            }
        }, "InfoGeoObjectCreateTypes").start();
    }

    /** The most recent position the device knows, or null. */
    private Location getCurrentLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the fix with the newest time wins; for example, a
        // GPS fix from 10 s ago beats a network fix from 2 min ago.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                LogUtils.d(LOG_TAG, e.toString());
            }
        }
        return best;
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        // The name is the only required field; notes, address, phone and email may be stored
        // empty.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.geo_create_name_missing, Toast.LENGTH_LONG).show();
            return;
        }
        Location location = getCurrentLocation();
        if (location == null) {
            Toast.makeText(this, R.string.geo_create_no_location, Toast.LENGTH_LONG).show();
            return;
        }
        MobileGeoObject geoObject = new MobileGeoObject();
        geoObject.setCompanyId(ApplicationPreferences.getInstance(this).getCompanyId());
        geoObject.setName(name);
        geoObject.setNotes(notesEdit.getText().toString().trim());
        int position = typeSpinner.getSelectedItemPosition();
        // Before the types arrive, or when there are none, the spinner has no selection (position
        // -1), so type id 0 is stored.
        geoObject.setTypeId(position >= 0 && position < types.size() ? types.get(position).getGeoObjectTypeId() : 0);
        geoObject.setLatitude(location.getLatitude());
        geoObject.setLongitude(location.getLongitude());
        geoObject.setAddress(addressEdit.getText().toString().trim());
        geoObject.setPhoneNumber(phoneEdit.getText().toString().trim());
        geoObject.setEmail(emailEdit.getText().toString().trim());
        // Seconds since the epoch, with milliseconds dropped: 1234567 ms becomes 1234.
        geoObject.setCreatedEpoch(System.currentTimeMillis() / 1000L);
        // Stored on the device before any send, so the object stays even if the send below fails.
        MobileGeoObjectsSyncHelper.add(this, geoObject);

        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A positive count means at least one object was sent now; otherwise the toast
                // says the object was only saved.
                final int sent = MobileGeoObjectsSyncHelper.sync(context, false, new MobileGeoObjectsSyncInfo());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The application context is used because finish has already been called
                        // on this activity when this runs.
                        Toast.makeText(context, sent > 0 ? R.string.geo_create_sent : R.string.geo_create_saved,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, "InfoGeoObjectCreateSend").start();
        // The screen closes at once; the send and its toast continue without it.
        finish();
    }
}
