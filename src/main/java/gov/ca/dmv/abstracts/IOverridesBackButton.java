package gov.ca.dmv.abstracts;

/**
 * Fragments that may handle back themselves instead of going home.
 */
public interface IOverridesBackButton {
    /**
     * Checked on every back press; false means the activity shows the home screen.
     */
    boolean getOverrideBackButton();
    /**
     * onBackButtonPressed
     * - do what you want here!
     * - does not close/finish your fragment
     * - if original backHandler marked true
     */
    void onBackButtonPress();
}
