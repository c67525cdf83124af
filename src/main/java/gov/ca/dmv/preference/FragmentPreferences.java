/*
 * Shows the app's settings screen from the preferences XML resource and keeps two checkbox
 * preferences, exam autoconfirm and Spanish language, in step with the stored shared preferences.
 * While the fragment is resumed it listens for preference changes. An autoconfirm change is pushed
 * to the practice exams fragment if one exists. A language change opens a confirmation dialog:
 * confirming switches the language and restarts the activity, and cancelling flips the checkbox
 * back.
 */
package gov.ca.dmv.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseNavigationActivity;
import gov.ca.dmv.abstracts.IChangesTitle;
import gov.ca.dmv.abstracts.IHasFragmentTag;
import gov.ca.dmv.abstracts.IOverridesBackButton;
import gov.ca.dmv.exams.FragmentPracticeExams;

public class FragmentPreferences extends PreferenceFragment implements
        IChangesTitle, IHasFragmentTag, IOverridesBackButton, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "preferences";

    /**
     * Resource id of the toolbar title; getDisplayTitle resolves it to a string on each call.
     */
    private int displayTitleId = R.string.settings;

    public FragmentPreferences() {}

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_PREFERENCES";
    /**
     * Static, so a tag set through setFragmentTag on one instance is what every instance returns.
     */
    private static String fragmentTag = FRAGMENT_TAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayTitle(R.string.settings);
        // This does nothing if the fragment is not yet attached, since updateMenuTitle checks for
        // a null activity.
        updateMenuTitle();

        // This must run before initializePreferences, which looks the checkboxes up by key and
        // would get null without the loaded screen.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A fragment revealed by show() gets no onResume, so the title and checkbox states are
        // refreshed here instead.
        if (!hidden) {
            updateMenuTitle();
            initializePreferences();
        }
    }

    private void initializePreferences() {
        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        CheckBoxPreference autoconfirm = (CheckBoxPreference)findPreference(getString(R.string.pref_exam_autoconfirm_key));
        // Missing values default to checked for autoconfirm and unchecked for Spanish.
        autoconfirm.setChecked(sp.getBoolean(getString(R.string.pref_exam_autoconfirm_key), true));
        CheckBoxPreference language = (CheckBoxPreference)findPreference(getString(R.string.pref_language_spanish_key));
        language.setChecked(sp.getBoolean(getString(R.string.pref_language_spanish_key), false));
    }

    @Override
    public void onResume() {
        super.onResume();

        initializePreferences();

        // The listener is registered in onResume and removed in onPause, so only changes made
        // while this screen is in front reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Allow modifications to FragmentPracticeExams's autoconfirm value
     * Need to listen to modifications to Language Preference --- finish then restart this activity
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key){
        if (key.equals(getString(R.string.pref_exam_autoconfirm_key))) {
            // trigger the event in Practice Exams fragment!
            Boolean value = sharedPreferences.getBoolean(key, false);
            // This is null when the practice exams fragment has never been added, and the update
            // is then skipped.
            FragmentPracticeExams practiceexamsFragment = (FragmentPracticeExams)getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_PRACTICEEXAMS");
            if (practiceexamsFragment != null) practiceexamsFragment.setAutoconfirm(value);
        }

        // When ignoreLanguagePreferenceChange is set, the change came from the cancel path
        // flipping the checkbox back. That one event is consumed and the flag cleared, so no
        // second dialog opens.
        if (key.equals(getString(R.string.pref_language_spanish_key))) {
            // If true, ignore this preference change
            // Otherwise: On onSharedPreferenceChanged, restart activity
            if (ignoreLanguagePreferenceChange) {
                ignoreLanguagePreferenceChange = false;
            } else {
                // Create a listener for when the user cancels the prompt (aka presses back)
                // So we can call it directly whether OnCancel or OnClick "Cancel"
                final DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // revert to the previous option, ignoring the resulting change event
                        boolean current = sharedPreferences.getBoolean(key, true);
                        sharedPreferences.edit().putBoolean(key, !current);
                        sharedPreferences.edit().commit();

                        // The flag is set before setChecked because setChecked stores the new
                        // value and fires this listener again straight away.
                        ignoreLanguagePreferenceChange = true;
                        CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.pref_language_spanish_key));
                        // With the stored value at true, for example, the checkbox is set to
                        // false.
                        pref.setChecked(!current);
                    }
                };

                // The dialog can be dismissed with the negative button or with back. Both reach
                // the same onCancel, so either way the checkbox is restored.
                AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(getActivity());
                alertDialogBuilder
                        .setTitle(R.string.prefmessage_language_change_title)
                        .setCancelable(true)
                        .setPositiveButton(R.string.yes_bothlanguages,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Boolean b = sharedPreferences.getBoolean(key, false);
                                // The stored value has already changed when this runs, so checked
                                // gives "es" and unchecked gives "en".
                                String s = (b ? "es" : "en");

                                // Switch language, send intent, finish activity
                                Activity activity = getActivity();
                                // For any other activity type, confirming does nothing and the new
                                // value stays stored.
                                if (activity instanceof BaseNavigationActivity) {
                                    BaseNavigationActivity bna = (BaseNavigationActivity)activity;
                                    bna.switchLanguage(s);
                                    // The intent is read before finish so the same activity can be
                                    // started again with its original extras.
                                    Intent intent = bna.getIntent();
                                    bna.finish();
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel_bothlanguages, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close, setting back to original
                                onCancel.onCancel(dialog);
                            }
                        })
                        .setOnCancelListener(onCancel)
                        .setView(R.layout.dialog_generic_alert)
                ;

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                // Populate the alert
                String alertDialogText = getString(R.string.prefmessage_language_change_top) + "\n\n" + getString(R.string.prefmessage_language_change_bottom);
                // findViewById only finds the custom layout's views after show(), because the
                // dialog installs its content then.
                TextView alertDialogTV = (TextView) alertDialog.findViewById(R.id.text);
                alertDialogTV.setText(alertDialogText);
            }
        }
    }

    //region IChangesTitle
    @Override
    public String getDisplayTitle() {
        // This needs the fragment attached, since getString reads the fragment's resources.
        return getString(displayTitleId);
    }

    /**
     * Returns the display title id value
     * @return Display title string resource id
     */
    @Override
    public int getDisplayTitleId() {
        return this.displayTitleId;
    }

    @Override
    public void setDisplayTitle(int titleId) { this.displayTitleId = titleId; }
    //endregion

    //region IHasFragmentTag
    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public void setFragmentTag(String tag) {
        fragmentTag = tag;
    }
    //endregion

    //region IOverridesBackButton
    @Override
    public void onBackButtonPress() {}

    @Override
    public boolean getOverrideBackButton() {
        // Returning false leaves back navigation to the activity, and onBackButtonPress stays
        // empty.
        return false;
    }
    //endregion

    private boolean ignoreLanguagePreferenceChange = false;

    /**
     * Helper function to update the title
     */
    private void updateMenuTitle() {
        // called on create and when this fragment is chosen, change title of the top toolbar
        Activity a = getActivity();
        // When the fragment is detached there is no toolbar to update, so the method returns
        // quietly.
        if (a != null) {
            BaseNavigationActivity activity = (BaseNavigationActivity) a;
            if (activity != null) {
                Toolbar tb = activity.getToolbar();
                if (tb != null) {
                    // With the default id this sets the toolbar to the settings string.
                    tb.setTitle(getDisplayTitle());
                }
            }
        }
    }
}
