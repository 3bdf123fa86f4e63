/*
 * Shows a simple screen with an optional icon and question, a text filled with the server's geo
 * object counts, and an OK button. Its settings live in static fields set before the start and
 * shared by every instance, so they carry into later launches until they are set again. onCreate
 * builds the views and starts a worker thread that calls load; show then puts the result on screen
 * from the main thread.
 */
package com.qmxgeoobjects.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.DateUtils;
import com.dornevan.web.loaders.QuatenusWSGetLoader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows what the server holds of a company's geo objects (GetGeoObjectsVersionInfo): how many geo
 * areas and geo objects and when they last changed. The icon, company, an optional question shown
 * above the information and the listener told when OK is pressed are set through the static
 * setters before the activity starts (action type 1: information only).
 */
public class InfoGeoObjectsVersionTeam extends AppCompatActivity {

    private static final String SRV_VERSION_INFO = "/Quatenus10/QDats/SrvGeoObjectsGet.svc/GetGeoObjectsVersionInfo";

    /**
     * 0 means no icon is shown.
     */
    private static int titleResource;
    private static int actionType = 1;
    private static DialogInterface.OnClickListener listener;
    private static String question;
    /**
     * A value of 0 or less makes the screen use the company from ApplicationPreferences.
     */
    private static int companyId;

    public static void setTitleResource(int drawableResource) {
        titleResource = drawableResource;
    }

    public static void setActionType(int type) {
        actionType = type;
    }

    /** Told (with this screen's dialog interface absent: null) when OK is pressed; may be null. */
    public static void setListener(DialogInterface.OnClickListener okListener) {
        listener = okListener;
    }

    public static void setQuestion(String text) {
        question = text;
    }

    public static void setCompanyId(int id) {
        companyId = id;
    }

    /** The reply of GetGeoObjectsVersionInfo. */
    public static class VersionInfo {
        public int companyId;
        public int geoAreasCount;
        public int geoObjectsCount;
        /**
         * Read through DateUtils.convertEpochToDate for display; 0 or less is shown as "-".
         */
        public long lastUpdatedDateAsEpoch;
    }

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        if (titleResource != 0) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(titleResource);
            layout.addView(icon);
        }
        if (question != null) {
            TextView questionText = new TextView(this);
            questionText.setText(question);
            questionText.setPadding(0, padding, 0, padding);
            layout.addView(questionText);
        }
        infoText = new TextView(this);
        infoText.setPadding(0, padding, 0, padding);
        layout.addView(infoText);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (listener != null) {
                // No DialogInterface exists here, so null is passed together with BUTTON_POSITIVE;
                // the listener must not use its first argument.
                listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            finish();
        });
        layout.addView(ok);
        setContentView(layout);

        // Chosen on the main thread before the worker starts; for example, after setCompanyId(0)
        // the company from the preferences is used.
        final int company = companyId > 0 ? companyId : ApplicationPreferences.getInstance(this).getCompanyId();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final VersionInfo info = load(getApplicationContext(), company);
            // The views are touched only on the main thread, through the handler.
            handler.post(() -> show(info));
        }, "InfoGeoObjectsVersionTeam").start();
    }

    private void show(VersionInfo info) {
        // The reply can arrive after OK was pressed; in that case nothing is shown.
        if (isFinishing()) {
            return;
        }
        if (info == null) {
            infoText.setText(R.string.geo_version_info_unavailable);
            return;
        }
        // A medium date with a short time in the device locale, or "-" when the server sent no
        // positive time.
        String date = info.lastUpdatedDateAsEpoch > 0
                ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
                        .format(DateUtils.convertEpochToDate(info.lastUpdatedDateAsEpoch, false))
                : "-";
        // The string resource receives the areas count, the objects count and the date, in that
        // order.
        infoText.setText(getString(R.string.geo_version_info, info.geoAreasCount, info.geoObjectsCount, date));
    }

    /** The server's information, or null when it could not be read. Runs on the calling thread. */
    static VersionInfo load(android.content.Context context, final int company) {
        QuatenusWSGetLoader<VersionInfo> loader = new QuatenusWSGetLoader<VersionInfo>() {
            @Override
            protected String getUrl(android.content.Context context, ApplicationPreferences preferences) {
                // Locale.US keeps the id in ASCII digits; company is the id passed to load.
                return String.format(Locale.US, "%s%s?companyId=%d", preferences.getUrl(), SRV_VERSION_INFO, company);
            }

            @Override
            protected QuatenusDefaultHandler getXMLParser() {
                // Each GeoObjectsVersionInfo element becomes a new VersionInfo from newRow, and
                // its children are stored through setField.
                return new QuatenusRowXmlHandler<VersionInfo>(collection, "GeoObjectsVersionInfo",
                        new QuatenusEncryptedResult()) {
                    @Override
                    protected VersionInfo newRow() {
                        return new VersionInfo();
                    }

                    @Override
                    protected void setField(VersionInfo row, String name) {
                        // Names not listed leave the row unchanged, and fields the reply leaves
                        // out keep 0.
                        if (name.equals("CompanyId")) {
                            row.companyId = getCurrentValueAsInt();
                        } else if (name.equals("GeoAreasCount")) {
                            row.geoAreasCount = getCurrentValueAsInt();
                        } else if (name.equals("GeoObjectsCount")) {
                            row.geoObjectsCount = getCurrentValueAsInt();
                        } else if (name.equals("LastUpdatedDateAsEpoch")) {
                            row.lastUpdatedDateAsEpoch = getCurrentValueAsLong();
                        }
                    }
                };
            }
        };
        List<VersionInfo> rows = new ArrayList<>();
        // A failed request and a reply with no rows both give null, which show turns into the
        // unavailable message.
        if (!loader.load(context, ApplicationPreferences.getInstance(context), rows, null) || rows.isEmpty()) {
            return null;
        }
        // Only the first row is used when the reply holds several.
        return rows.get(0);
    }
}
