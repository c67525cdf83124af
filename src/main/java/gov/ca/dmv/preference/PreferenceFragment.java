package gov.ca.dmv.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support-library fragment showing a preference screen from XML, stored in the app's default
 * SharedPreferences. Inflation, storage and the list rows are the framework's android.preference
 * ones, as in the framework's own PreferenceFragment.
 */
public class PreferenceFragment extends Fragment {

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is made here, so addPreferencesFromResource must come after super.onCreate.
        preferenceManager = new PreferenceManager(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        // This is the framework's list id, so code that looks for the screen's list by that id
        // finds this view.
        listView.setId(android.R.id.list);
        bindPreferences();
        return listView;
    }

    /**
     * Adds the preferences of an XML resource to the screen (the screen is made by the first call).
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // Passing the current screen adds to it. A new screen is made only while preferenceScreen
        // is still null.
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        bindPreferences();
    }

    private void bindPreferences() {
        // Either may come first. Preferences added before the view exists are bound in
        // onCreateView, and later ones are bound at once.
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        // addPreferencesFromResource must have run first, because before that there is no screen
        // to search.
        return preferenceScreen.findPreference(key);
    }
}
