/*
 * Shows a list of task items with options-menu actions. initActivity starts a background thread
 * that creates or clears the shared model list and then posts finalLoadResults through
 * finalLoadHandler. updateResultsInUi runs on the UI thread, appends items to that model, binds
 * the adapter and attaches the listeners. It needs the load thread to have created the model
 * first. Every selection, click and long-click listener only copies the touched position into the
 * adapter.
 */
package com.lorlarel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornevan.activity.QuatenusActivity;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.system.QuatenusInfo;
import com.lorlarel.adapters.QuatenusTaskListAdapter;
import com.lorlarel.base.preferences.EditPreferences;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.lorlarel.dal.QuatenusTaskListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class QuatenusMXTEAMEDITIONActivity extends QuatenusActivity {
    private QuatenusTaskListAdapter adapter;
    /**
     * Stays null until the load thread runs; later runs reuse the same list.
     */
    private ArrayList<QuatenusTaskListItem> model = null;
    private Runnable loadInformation = new Runnable() {
        @Override
        public void run() {
            // The first run creates the list; later runs clear it so that repeated loads do not
            // keep adding to old items.
            if (model == null) {
                model = new ArrayList<QuatenusTaskListItem>();
            } else {
                model.clear();
            }
            // The list is left empty here, and filling it is handed over through the handler.
            finalLoadHandler.post(finalLoadResults);
        }
    };

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            adapter.setSelectedPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // -1 is the adapter's marker for no selection.
            adapter.setSelectedPosition(-1);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.setSelectedPosition(position);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.setSelectedPosition(position);
            // Returning true consumes the long click, so Android does no further handling such as
            // showing a context menu.
            return true;
        }
    };

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // A new named thread is created and started on every initActivity call.
        loadThread = new Thread(loadInformation, "loadInformationThread");
        loadThread.start();
    }

    /**
     * Método responsável por inicializar os componentes UI desta actividade.
     * Corre na UI thread.
     */
    @Override
    public void updateResultsInUi() {
        // Agora, estamos em condições de inicializar a APP
        ListView listview = (ListView) findViewById(R.id.tasklistview);

        for (int i = 0; i < 100; i++) {
            // Adds 100 items named by their index. The number cycles from 1 to 8: i=0 gives 1, i=7
            // gives 8 and i=8 gives 1 again.
            model.add(new QuatenusTaskListItem("Teste " + i, (i % 8) + 1, null));
        }

        // The adapter receives the same model list the load thread manages, plus the list view.
        adapter = new QuatenusTaskListAdapter(this, listview, model);
        listview.setAdapter(adapter);

        listview.setOnItemSelectedListener(onItemSelectedListener);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setOnItemLongClickListener(onItemLongClickListener);
    }

    //--------------------------------------------------------------------------
    // Abre o Menu quando a tecla é pressionada no telemovel
    //--------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // loads the options menu on the action bar
        MenuInflater menuInflater = new MenuInflater(getApplication());
        // The inflater is built from the application context rather than the activity.
        menuInflater.inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    //--------------------------------------------------------------------------
    // Ao clicar numa das opcoes do MENU
    //--------------------------------------------------------------------------
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_prefs) {
            config();
            return true;
        } else if (item.getItemId() == R.id.menu_exit) {
            // Exit waits one second, then kills this app's own process; finish is called after the
            // kill in the same runnable.
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    QuatenusMXTEAMEDITIONActivity.this.finish();
                }
            }, 1000);
            return true;
        } else if (item.getItemId() == R.id.menu_info) {
            QuatenusInfo.showPackageInfo(this);
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    protected void config() {
        startActivity(new Intent(this, EditPreferences.class));
    }

    @Override
    public boolean showWaitDialog() {
        // Returning false means no wait dialog is requested while loading.
        return false;
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }

    @Override
    public String getEntityDescription() {
        return "Quatenus Team Edition";
    }

    @Override
    protected String getActivityTitle() {
        // An empty activity title is returned, while getWindowTitle returns the same fixed text as
        // getEntityDescription.
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.main;
    }

    @Override
    public String getWindowTitle() {
        return "Quatenus Team Edition";
    }
}
