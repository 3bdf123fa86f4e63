package com.dornevan.preferences;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;

import com.dornevan.preferences.preference.DialogXPreferenceQCompat;

/**
 * Preferences fragment that inflates the XML given by getXmlId and shows the dialogs of the
 * DialogXPreferenceQCompat preferences. Its persistent preferences are read and written through
 * the preferences provider (PreferencesUtils), so a change notifies the provider's observers and
 * TeamEditionPreferences reloads it at once.
 */
public abstract class BaseEditXPreferencesFragment extends PreferenceFragmentCompat {

    private static final String DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    /**
     * The preferences XML of this fragment.
     */
    protected abstract int getXmlId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setPreferenceDataStore(new ProviderDataStore());
        setPreferencesFromResource(getXmlId(), rootKey);
    }

    /** The preferences provider as the store of the screen's values. */
    private class ProviderDataStore extends PreferenceDataStore {

        @Override
        public void putString(String key, String value) {
            PreferencesUtils.savePreference(requireContext(), key, value);
        }

        @Override
        public String getString(String key, String defValue) {
            return PreferencesUtils.readPreference(requireContext(), key, defValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            PreferencesUtils.savePreference(requireContext(), key, value);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return PreferencesUtils.readPreference(requireContext(), key, defValue);
        }
    }

    /**
     * The activity the fragment is attached to, or null when detached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof DialogXPreferenceQCompat) {
            // Only one preference dialog at a time.
            if (getParentFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }
            DialogFragment dialogFragment = ((DialogXPreferenceQCompat) preference).getPreferenceFragment();
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
