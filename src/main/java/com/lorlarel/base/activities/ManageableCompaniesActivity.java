/*
 * Lets the user choose which of the application's companies to manage, with a search filter and
 * select-all or clear actions, then saves the choice, picks a working company, reloads licensing
 * and applies any theme change. A background thread fills mAllCompanies and mSelectedCompanies and
 * posts the results back. updateItems filters the full list by the search term into the adapter's
 * own list. Each row reads and toggles the activity's mSelectedCompanies through the adapter's
 * back-reference. confirmClick saves the selection and runs the licensing reload, which ends in
 * finishSync; the static first-time flag, set through setFirstTime, changes both the info text and
 * where finishSync goes.
 */
package com.lorlarel.base.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QTheme;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.database.helper.LicensingHelper;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.ticket.loaders.QuatenusCompanyForApplicationTicketLoader;
import com.dornevan.utils.ApplicationUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.ViewUtils;
import com.lorlarel.base.R;
import com.lorlarel.base.helper.TaskListHelper;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManageableCompaniesActivity extends QuatenusTeamEditionActivity {
    /**
     * Static, so it is shared by every instance and keeps its value until setFirstTime changes it;
     * initActivity and finishSync both read it.
     */
    private static boolean firstTime = false;
    public static boolean isFirstTime() {
        return firstTime;
    }

    public static void setFirstTime(boolean firstTime) {
        ManageableCompaniesActivity.firstTime = firstTime;
    }

    /**
     * Loads the companies available for this application and the previously selected ones
     */
    private Runnable loadCompanies = new Runnable() {

        @Override
        public void run() {
            // Runs on loadThread, not the UI thread, so it only fills the lists and leaves every
            // view change to the posted finalLoadResults.
            IApplicationMetaProperties metaAppProperties = ServiceFactory.getInstance().getService(
                    IApplicationMetaProperties.class);
            QuatenusCompanyForApplicationTicketLoader loader = new QuatenusCompanyForApplicationTicketLoader(
                    metaAppProperties.getSmallApplicationName());
            ArrayList<QuatenusCompany> list = loader.load(ManageableCompaniesActivity.this, pref, true,
                    true, ManageableCompaniesActivity.this);

            // A null list leaves both lists empty, but the results are still posted below so the
            // screen can update.
            if (list != null) {
                mAllCompanies.addAll(list);
                final List<Integer> selectedCompanyIds = ManeageableCompaniesRegistry.getSelectedCompanyIds(
                        ManageableCompaniesActivity.this);
                // The preferences oly can store one value but if there is no selected ones, we need to load
                // the company where the user log in
                if (selectedCompanyIds.isEmpty()
                        && ApplicationPreferences.getInstance().getCompanyId() > 0) {
                    selectedCompanyIds.add(ApplicationPreferences.getInstance().getCompanyId());
                }
                if (!selectedCompanyIds.isEmpty()) {
                    for (final QuatenusCompany company : list) {
                        // The selection is built from the same objects that went into
                        // mAllCompanies, so later contains and remove calls on rows find them.
                        if (selectedCompanyIds.contains(company.getCompanyId())) {
                            mSelectedCompanies.add(company);
                        }
                    }
                }
            }
            // Posted whether or not the loader returned a list.
            finalLoadHandler.post(finalLoadResults);
        }
    };

    /**
     * Setup the UI
     *
     * @param savedInstanceState
     *            if the activity needs to be recreated after an orientation change, this Bundle contains the
     *            data you most recently supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Ui references
        TextView tvInfo = findViewById(R.id.manageablecompaniestitle);
        // Kept in a field because updateSummary writes the "selected/total" count into it after
        // every selection change.
        summary = findViewById(R.id.manageablecompaniessummary);

        // A first visit gets the first info text; later visits get the second.
        if (isFirstTime()) {
            tvInfo.setText(getResources().getString(R.string.manageabalecompaniesinfo));
        } else {
            tvInfo.setText(getResources().getString(R.string.manageabalecompaniesinfo2));
        }

        Toolbar toolbar = findViewById(R.id.manageable_companies_toolbar);
        toolbar.inflateMenu(R.menu.manageable_companies_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.manageable_companies_menu_select_all) {
                    checkClick(true);
                } else if (item.getItemId() == R.id.manageable_companies_menu_clear_selection) {
                    checkClick(false);
                } else if (item.getItemId() == R.id.manageable_companies_menu_done) {
                    confirmClick();
                }
                return false;
            }
        });

        // The cast assumes the search menu item's action view is the appcompat SearchView.
        final SearchView searchView = (SearchView) toolbar.getMenu()
                .findItem(R.id.manageable_companies_menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                DeviceUtils.hideKeyboard(ManageableCompaniesActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke re-filters from the full list, so deleting the query brings back
                // every company.
                mSearchTearm = s;
                updateItems();
                return true;
            }
        });

        // Adapter
        mCompaniesAdapter = new CompaniesAdapter(this, new ArrayList<>());
        ((ListView) findViewById(R.id.companieslist)).setAdapter(mCompaniesAdapter);

        // Start async loading operation
        loadThread = new Thread(loadCompanies, "loadManageableCompaniesThread");
        // The adapter is already set, so the results posted by the loader have somewhere to go.
        loadThread.start();
    }

    /**
     * Update the ui items when the companies are loaded or the search term changes
     */
    private void updateItems() {
        // Copy items to filter
        List<QuatenusCompany> filteredCompanies = new ArrayList<>();

        // Filter only if there are items to filter
        if (!mAllCompanies.isEmpty()) {
            // A null or empty term shows every company.
            if (TextUtils.isEmpty(mSearchTearm)) {
                filteredCompanies.addAll(mAllCompanies);
            } else {
                for (QuatenusCompany company : mAllCompanies) {
                    // Case-insensitive substring match in the default locale; for example "lis"
                    // matches "Lisbon Ltd". A null name is guarded before lowercasing.
                    if ((company.getCompanyName() == null ? "" : company.getCompanyName()
                            .toLowerCase(Locale.getDefault())).contains((mSearchTearm.toLowerCase(Locale
                            .getDefault())))) {
                        filteredCompanies.add(company);
                    }
                }
            }
        }

        // Update UI
        mCompaniesAdapter.updateItems(filteredCompanies);
    }

    /**
     * Adapter For the company list
     */
    public static class CompaniesAdapter extends ArrayAdapter<QuatenusCompany> {

        /**
         * Back-reference that rows use to read and change the activity's selection and to call
         * updateSummary.
         */
        private final ManageableCompaniesActivity mActivity;
        /**
         * The rows shown come from this list, through the getCount, getView and getItemId
         * overrides below.
         */
        private final List<QuatenusCompany> mItems;
        private LayoutInflater inflater;
        private ImageManager mImageManager;

        CompaniesAdapter(ManageableCompaniesActivity activity, List<QuatenusCompany> data) {
            super(activity, R.layout.companychooserrow, data);
            mActivity = activity;
            // Copies the given data, so later calls to updateItems never change the caller's list.
            mItems = new ArrayList<>();
            mItems.addAll(data);
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mImageManager = new ImageManager(activity.getApplicationContext());
        }

        /**
         * Allow to update the list of companies without create a new adapter instance
         *
         * @param items
         *            The updated list of companies
         */
        void updateItems(List<QuatenusCompany> items) {
            // Replaces the contents in place and then redraws, so the ListView keeps the same
            // adapter.
            mItems.clear();
            mItems.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v;
            CompaniesViewHolder holder;

            // Rows are recycled: a new view gets a holder in its tag, and a reused view gets its
            // holder back from that tag.
            if (convertView == null) {
                v = inflater.inflate(R.layout.companychooserrow, parent, false);
                holder = new CompaniesViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (CompaniesViewHolder) v.getTag();
            }
            // Every field and the click listener are set again here, because a recycled view still
            // shows the last company bound to it.
            holder.populateFrom(mItems.get(position), this);
            return v;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are company ids.
            return mItems.get(position).getCompanyId();
        }
    }

    /**
     * Connects the adapter with each item
     */
    public static class CompaniesViewHolder {
        /**
         * Holds the row's views, found once when the row is inflated, so binding does not search
         * the layout again.
         */
        private final TextView title;
        private final SwitchCompat checkBox;
        private final View mView;
        private final View mViewThemeColorPrimary;
        private final View mViewThemeColorAccent;
        private final ImageView mViewThemeCompanyLogo;

        CompaniesViewHolder(View view) {
            this.mView = view;
            title = view.findViewById(R.id.title);
            checkBox = view.findViewById(R.id.check);
            mViewThemeColorPrimary = view.findViewById(R.id.view_theme_color_primary);
            mViewThemeColorAccent = view.findViewById(R.id.view_theme_color_accent);
            mViewThemeCompanyLogo = view.findViewById(R.id.view_theme_company_logo);
        }

        /**
         * Populate each compan data in each row of the list
         *
         * @param company
         *            The company data
         * @param adapter
         *            The adapter
         */
        public void populateFrom(final QuatenusCompany company, final CompaniesAdapter adapter) {
            // Company names are rendered as HTML.
            title.setText(company.getCompanyName() == null ? "" : Html.fromHtml(company.getCompanyName()));
            // The checked state comes from the activity's selection list, not from the switch, so
            // recycled rows show the right state.
            checkBox.setChecked(adapter.mActivity.mSelectedCompanies.contains(company));

            // QTheme
            if (QTheme.isValidAndroid() && company.hasTheme()) {
                Drawable drawable = null;
                // A null flag counts as false, so no logo is loaded.
                if (company.getTheme().isCompanyAsSplash() != null && company.getTheme()
                        .isCompanyAsSplash()) {
                    drawable = adapter.mImageManager.getImage(company.getCompanyId(),
                            company.getCompanyId(), ImageTargetType.COMPANY_LOGO);
                    mViewThemeCompanyLogo.setImageDrawable(drawable);
                }

                if (company.getTheme().hasColorPrimary()) {
                    mViewThemeColorPrimary.setBackgroundColor(company.getTheme().getColorPrimary());
                }

                if (company.getTheme().hasColorAccent()) {
                    mViewThemeColorAccent.setBackgroundColor(company.getTheme().getColorAccent());
                }

                ViewUtils.setVisible(mViewThemeColorPrimary,
                        company.getTheme().hasColorPrimary());
                ViewUtils.setVisible(mViewThemeColorAccent, company.getTheme().hasColorAccent());
                // The logo shows only when the image manager returned a drawable.
                ViewUtils.setVisible(mViewThemeCompanyLogo, drawable != null);
            } else {
                // Without a usable theme all three theme views are hidden, so a recycled row never
                // shows the previous company's colours or logo.
                ViewUtils.setVisible(mViewThemeColorPrimary, false);
                ViewUtils.setVisible(mViewThemeColorAccent, false);
                ViewUtils.setVisible(mViewThemeCompanyLogo, false);
            }

            // On click listener
            mView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // Tapping the row toggles membership; the summary and the list are then
                    // refreshed so the switch matches.
                    if (adapter.mActivity.mSelectedCompanies.contains(company)) {
                        adapter.mActivity.mSelectedCompanies.remove(company);
                    } else {
                        adapter.mActivity.mSelectedCompanies.add(company);
                    }
                    adapter.mActivity.updateSummary();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Confirm which ones have been selected. Retrieves the selected companies.
     */
    protected void confirmClick() {
        // With nothing selected, only a message is shown and nothing is saved.
        if (!mSelectedCompanies.isEmpty()) {
            ManeageableCompaniesRegistry.writeSelectedCompanies(ManageableCompaniesActivity.this,
                    mSelectedCompanies);

            // If the company that the user want to work is not included in the selected companies, get
            // the first from the selected one's
            boolean preselectedCompanyInList = false;
            QuatenusCompany selectedCompany = null;
            // The current working company, read from the application preferences.
            final int preselectedCompanyId = ApplicationPreferences.getInstance().getCompanyId();
            // Check if the pre selected is on the list
            for (QuatenusCompany company : mSelectedCompanies) {
                if (company.getCompanyId() == preselectedCompanyId) {
                    preselectedCompanyInList = true;
                    selectedCompany = company;
                    break;
                }
            }
            // If not found, get the first of the ones user picked
            if (!preselectedCompanyInList) {
                // Change now
                selectedCompany = mSelectedCompanies.get(0);
                int companyId = selectedCompany.getCompanyId();
                PreferencesUtils.savePreference(this, "companies", companyId);
                ApplicationPreferences.getInstance().setCompanyId(companyId);
            }

            // Reload the licensing data in background
            beginProgressDialog(getString(R.string.generic_company));
            ManageableCompaniesActivity activity = ManageableCompaniesActivity.this;
            // The task returns the company unchanged after reloading licensing, so finishSync gets
            // the working company chosen above.
            BaseAsyncTask.execSimple(selectedCompany, quatenusCompany -> {
                LicensingHelper.reloadSync(ManageableCompaniesActivity.this);
                return quatenusCompany;
            }, selectedCompany1 -> activity.finishSync(selectedCompany1));
        } else {
            MessageBox.msgBoxOk(this, getResources().getString(R.string.my_team),
                    getResources().getString(R.string.must_choose_at_least), null);
        }
    }

    /**
     * Runs after the licensing reload: adapts the theme, forces a task sync, then leaves or asks
     * the user to restart.
     */
    private void finishSync(QuatenusCompany company) {
        finishProgressDialog();
        boolean needToShowChangesOnUi = false;
        boolean qthemeHasChanged = false;
        int primaryColor;
        int accentColor;

        // QTheme mappings
        if (QTheme.isValidAndroid()) {
            if (company.hasTheme()) {
                // The company theme is applied only when the current primary or accent colour
                // differs from it.
                if (Cyanea.getInstance().getPrimary() != company.getTheme().getColorPrimary()
                        || Cyanea.getInstance().getAccent() != company.getTheme().getColorAccent()) {
                    ApplicationUtils.applyCompanyTheme(company.getTheme());
                    qthemeHasChanged = true;
                }
            } else {
                // The colours are captured before the reset so that a real change can be detected
                // afterwards.
                primaryColor = Cyanea.getInstance().getPrimary();
                accentColor = Cyanea.getInstance().getAccent();
                ApplicationUtils.resetCompanyTheme();

                if (primaryColor != Cyanea.getInstance().getPrimary()
                        || accentColor != Cyanea.getInstance().getAccent()) {
                    qthemeHasChanged = true;
                }
            }
        }

        TaskListHelper helper = TaskListHelper.getHelper();

        // Force a sync with the selected companies
        if (helper != null) {
            helper.forceSync();
        }

        // Redirect to task list if first time or back to setup
        if (isFirstTime() && helper != null && !qthemeHasChanged) {
            startActivity(helper.getTaskListIntent(this));
            finish();
            needToShowChangesOnUi = true;
        }

        // In case of other activity has been launched reload data on resume
        if (helper != null) {
            // Set even after the redirect, so whichever task screen resumes reloads all its data.
            helper.setReloadAllOnResume(true);
        }

        if (!qthemeHasChanged) {
            // super is called here because this class's own onBackPressed would run confirmClick
            // again.
            if (!needToShowChangesOnUi) {
                super.onBackPressed();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.dialog_style).setTitle(R.string.my_team)
                    .setMessage(R.string.message_change_qtheme)
                    .setNegativeButton(R.string.generic_cancel, null)
                    .setPositiveButton(R.string.generic_restart, (dialog, which) -> {
                        // Restart: the launch intent for this package is scheduled 100 ms ahead
                        // with AlarmManager and the process then exits; FLAG_CANCEL_CURRENT
                        // replaces any earlier pending intent with the same request code.
                        final int mPendingIntentId = 456123;
                        final PendingIntent mPendingIntent = PendingIntent.getActivity(
                                ManageableCompaniesActivity.this, mPendingIntentId,
                                QuatenusBaseApplication.get().getApplicationContext().getPackageManager()
                                        .getLaunchIntentForPackage(
                                                ManageableCompaniesActivity.this.getApplicationContext()
                                                        .getPackageName()),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        final AlarmManager mgr = (AlarmManager) ManageableCompaniesActivity.this
                                .getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    });

            builder.show();
        }
    }

    /**
     * Select or unselect all items
     *
     * @param check
     *            select
     */
    protected void checkClick(boolean check) {
        // Before loading finishes nothing changes. Select all adds only the rows now shown by the
        // filter, while clear removes every selection, including rows hidden by the search.
        if (!mAllCompanies.isEmpty()) {
            mSelectedCompanies.clear();
            if (check) {
                mSelectedCompanies.addAll(mCompaniesAdapter.mItems);
            }
        }
        mCompaniesAdapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * Update the ui with the selected companies
     */
    @Override
    public void updateResultsInUi() {
        // Refreshes the count first and then the list, using the lists the loader filled.
        updateSummary();
        updateItems();
    }

    private CompaniesAdapter mCompaniesAdapter;
    private TextView summary;
    /**
     * Every company returned by the loader, unfiltered; the search and the summary total both read
     * it.
     */
    private final List<QuatenusCompany> mAllCompanies = new ArrayList<>();
    /**
     * The companies checked by the user, shared with every row; confirmClick and onBackPressed
     * decide by whether it is empty.
     */
    private final List<QuatenusCompany> mSelectedCompanies = new ArrayList<>();
    /**
     * Current search text; null until the user types.
     */
    private String mSearchTearm = null;

    @Override
    public int getLayoutId() {
        return R.layout.manageable_companies;
    }

    @Override
    public String getEntityDescription() {
        return getResources().getString(R.string.generic_company);
    }

    @Override
    protected boolean isProgressDialogCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public boolean showWaitDialog() {
        return true;
    }

    /**
     * Selected companes count and available companies
     */
    private void updateSummary() {
        // Example: 2 of 5 companies selected shows "2/5".
        summary.setText(String.format(Locale.getDefault(), "%d/%d", mSelectedCompanies.size(),
                mAllCompanies.size()));
    }

    @Override
    protected String getActivityTitle() {
        return "";
    }

    /**
     * Change the window title
     */
    @Override
    public String getWindowTitle() {
        return "";
    }

    /**
     * Asks before leaving without any selected company, otherwise confirms the selection
     */
    @Override
    public void onBackPressed() {
        // With nothing selected, the activity closes without saving only when the dialog callback
        // reports which == 0.
        if (mSelectedCompanies.isEmpty()) {
            MessageBox.msgBoxYesNo(this, getResources().getString(R.string.my_team),
                    getResources().getString(R.string.must_choose_at_least_continue),
                    (dialog, which) -> {
                        if (which == 0) {
                            finish();
                        }
                    });
        } else {
            // Otherwise leaving saves the selection just as the done action does.
            confirmClick();
        }
    }
}
