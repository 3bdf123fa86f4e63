/*
 * Shows one module's log rows as a plain two-line list: onCreate reads the module from the
 * launching intent's extras, loads its rows through QMXDBLog.readModule, and hands the list to
 * MyAdapter.
 */
package com.dornevan.dblog.activities;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.dornevan.dblog.QMXDBLog;
import com.dornevan.dblog.sql.QMXLog;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ShowLog extends ListActivity {

    public static final String MODULE_KEY = "MODULE_KEY";
    private static String module;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ArrayList<QMXLog> logs;
        // Every branch ends in the same call, passing the extra's module, or null when there are
        // no extras or no such key; building QMXDBLog here also triggers its purge before the
        // read.
        if (getIntent().getExtras() != null) {
            String module = getIntent().getExtras().getString(ShowLog.MODULE_KEY);
            if (module != null) {
                QMXDBLog dblog = new QMXDBLog(this, module);
                logs = dblog.readModule();
            } else {
                QMXDBLog dblog = new QMXDBLog(this, null);
                logs = dblog.readModule();
            }
        } else {
            QMXDBLog dblog = new QMXDBLog(this, null);
            logs = dblog.readModule();
        }

        MyAdapter madapter = new MyAdapter(this, logs);

        this.setListAdapter(madapter);

    }

    class MyAdapter extends BaseAdapter {
        private ArrayList<QMXLog> logs;

        private Context context;

        public MyAdapter(Context context, ArrayList<QMXLog> logs) {
            this.context = context;
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TwoLineListItem twoLineListItem;

            // Reuses a recycled row when the list supplies one and inflates the stock two-line
            // layout only otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                twoLineListItem = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
            } else {
                twoLineListItem = (TwoLineListItem) convertView;
            }

            TextView text1 = twoLineListItem.getText1();
            TextView text2 = twoLineListItem.getText2();

            // The top line is the date followed by the module name; the bottom line is the
            // message, and the empty-string concatenation prints a null message as the text null
            // instead of throwing.
            text1.setText(logs.get(position).getLogDate().toString() + " " + logs.get(position).getModuleName());
            text2.setText("" + logs.get(position).getMsg());


            return twoLineListItem;
        }

    }

    /**
     * Writes a static field, so the value is shared across all ShowLog instances.
     */
    public static void setModule(String module) {
        ShowLog.module = module;
    }

}
