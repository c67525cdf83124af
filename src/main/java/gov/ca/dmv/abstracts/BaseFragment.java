/*
 * Supplies shared behavior for fragments hosted by a BaseNavigationActivity. On creation it
 * records whether Google Play Services is available and keeps an initialActionPerformed flag
 * across state saves. When the options menu is built, it sets the host toolbar title from a string
 * resource. Helper methods reach the host activity for the toolbar, language and GoogleApiClient,
 * and return null once the fragment is detached. Errors are shown either as an inline view with a
 * retry button in an errorContainer or as an indefinite snackbar anchored to a snackbarContainer.
 */
package gov.ca.dmv.abstracts;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import gov.ca.dmv.R;

/**
 * Base Fragment for screens, provides shared default behavior
 */
public abstract class BaseFragment extends Fragment implements IChangesTitle, IHasFragmentTag, IOverridesBackButton {

    public static final String TAG = "BaseFragment";

    /**
     * Every instance starts with this same tag, so setFragmentTag must be called for tags to tell
     * fragments apart.
     */
    public String fragmentTag = "1"; //default
    /**
     * Zero is not a valid string resource, so getDisplayTitle throws Resources.NotFoundException
     * until setDisplayTitle supplies a real id; updateMenuTitle calls it whenever a visible menu
     * is built.
     */
    private int displayTitleId = 0; // default, use getDisplayTitle() to show in the Toolbar
    private Snackbar snackbar;
    protected MenuInflater menuInflater;
    protected Menu menu;
    protected int googlePlayServicesStatusCode;
    protected boolean isGooglePlayServicesAvailable;

    protected Context context;
    /**
     * Saved under the key initialActionPerformed in onSaveInstanceState and restored in onCreate,
     * so a one-time action is not repeated when the fragment is recreated.
     */
    protected boolean initialActionPerformed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

            // The status code is kept as well as the boolean because
            // displayGooglePlayServicesDialog passes it to Play Services to get the matching
            // resolution.
            googlePlayServicesStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

            if (googlePlayServicesStatusCode == ConnectionResult.SUCCESS) {
                isGooglePlayServicesAvailable = true;
            } else {
                isGooglePlayServicesAvailable = false;
            }
        Log.d(TAG, "isGooglePlayServicesAvailable = " + isGooglePlayServicesAvailable);

        // Without this call the framework never invokes onCreateOptionsMenu, so the toolbar title
        // would never be set.
        setHasOptionsMenu(true);

        // Checking for the key keeps the false default when there is no saved state or the bundle
        // lacks the entry.
        if (savedInstanceState != null && savedInstanceState.containsKey("initialActionPerformed")) {
            initialActionPerformed =savedInstanceState.getBoolean("initialActionPerformed");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("initialActionPerformed", initialActionPerformed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // updateMenuTitle writes to the host's shared toolbar, so a fragment whose menu is not
        // visible skips the work rather than overwrite the title of the fragment on screen; menu
        // and menuInflater stay unset for it.
        if (isMenuVisible()) {
            super.onCreateOptionsMenu(menu, inflater);

            this.menu = menu;
            this.menuInflater = inflater;

            updateMenuTitle();
            updateMenuOptions();
        } else {
            Log.d(TAG, "menu not visible, do not perform onCreateOptionsMenu - " + getFragmentTag());
        }
    }

    /**
     * Should be unique and static
     */
    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public void setFragmentTag(String tag) {
        fragmentTag = tag;
    }

    @Override
    public String getDisplayTitle() {
        return getResources().getString(displayTitleId);
    }

    @Override
    public int getDisplayTitleId() {
        return displayTitleId;
    }

    @Override
    public void setDisplayTitle(int titleId) {
        displayTitleId = titleId;
    }

    @Override
    public void onBackButtonPress() {

    }

    @Override
    public boolean getOverrideBackButton() {
        return false;
    }
    /**
     * Update the "title" or label in the Toolbar
     */
    protected void updateMenuTitle() {

        //set title for toolbar of activity
        Activity hostActivity = getActivity();
        // The cast requires the host to be a BaseNavigationActivity, and any other Activity throws
        // ClassCastException; a detached fragment gets null and leaves the toolbar untouched.
        BaseNavigationActivity activity =  hostActivity != null ? (BaseNavigationActivity)hostActivity : null;

        if (activity != null) {
            Toolbar tb = activity.getToolbar();
            tb.setTitle(getDisplayTitle());
        }
    }

    protected Toolbar getToolbar() {
        Activity hostActivity = getActivity();
        BaseNavigationActivity activity = hostActivity != null ? (BaseNavigationActivity) hostActivity : null;

        if (activity != null) {
            return activity.getToolbar();
        }
        return null;
    }

    /**
     * Returns null while detached, so callers must handle a missing language.
     */
    public String getLanguage() {
        Activity hostActivity = getActivity();
        BaseNavigationActivity activity = hostActivity != null ? (BaseNavigationActivity) hostActivity : null;

        if (activity != null) {
            return activity.getLanguage();
        }
        return null;
    }
    /**
     * Update the appearance of the menu if there is one
     */
    protected void updateMenuOptions() {
        //use menu and menuInflater here if you need to do things like hide options, etc.
    }

    // shows an error message with a retry button in the error container
    public void displayError(int errorStringId, int buttonStringId, ViewGroup container, final View.OnClickListener listener) {

        // A null container falls back to the view with id errorContainer in this fragment's
        // layout; if neither exists, nothing is shown.
        if (container == null) {
            View rootView = getView();
            if (rootView != null) {
                container = (ViewGroup) rootView.findViewById(R.id.errorContainer);
            }
        }

        if (container != null) {
            //clear out container
            container.removeAllViewsInLayout();

            // With a root given, inflate attaches the content and returns the container itself, so
            // the lookups below search the container. Clearing it first matters: without that, a
            // second call would add a second copy and findViewById would return the first, stale
            // message and button.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.error_container_content, container);

            TextView tv = (TextView) layout.findViewById(R.id.error_message);
            tv.setText(errorStringId);

            Button btn = (Button) layout.findViewById(R.id.retry_button);
            btn.setText(buttonStringId);
            // The listener is attached directly, so the error view stays up after a tap until
            // hideError is called.
            btn.setOnClickListener(listener);

            container.setVisibility(View.VISIBLE);
        }
    }

    public void hideError(ViewGroup container) {

        if (container == null) {
            View rootView = getView();
            if (rootView != null) {
                container = (ViewGroup) rootView.findViewById(R.id.errorContainer);
            }
        }

        if (container != null) {
            // Only hides the container; the inflated content remains and is replaced on the next
            // displayError.
            container.setVisibility(View.GONE);
        }
    }

    public void displaySnackbar(int errorStringId, final View.OnClickListener listener) {
        // Uses R.string.retry as the action label.
        displaySnackbar(errorStringId, R.string.retry, listener);
    }

    public void displaySnackbar(int errorStringId, int buttonStringId, final View.OnClickListener listener) {

        // dismiss previous snackbar
        hideSnackbar();

        View rootView = getView();

        if (rootView != null) {
            View snackbarContainer = rootView.findViewById(R.id.snackbarContainer);
            if (snackbarContainer != null) {
                // LENGTH_INDEFINITE keeps the message up until the action is tapped or
                // hideSnackbar clears the container.
                snackbar = Snackbar.make(snackbarContainer, errorStringId, Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                snackbar.setAction(buttonStringId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        // The snackbar is dismissed before the caller's listener runs, so a retry
                        // that fails again can show a fresh one. The listener must be non-null, or
                        // the tap throws NullPointerException.
                        listener.onClick(v);
                    }
                });

                View snackbarView = snackbar.getView();
                if (snackbarView != null) {
                    // snackbar_text is the message view inside the support library's snackbar
                    // layout; the null checks skip the styling if it is not found.
                    TextView snackbarTV = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    if (snackbarTV != null) {
                        snackbarTV.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimaryLight));
                        snackbarTV.setMaxLines(2);
                    }
                }

                snackbar.show();
            }
        }

    }

    public void hideSnackbar() {
        //dismiss the snackbar when we're done

        View rootView = getView();

        if (rootView != null) {
            ViewGroup snackbarContainer = (ViewGroup) rootView.findViewById(R.id.snackbarContainer);
            if (snackbarContainer != null) {
                // Removes every child of snackbarContainer; displaySnackbar calls this first so
                // each new message starts from an empty container.
                snackbarContainer.removeAllViews();
            }
        }
    }

    protected void displayGooglePlayServicesDialog() {
        boolean showDialog = false;

        if (showDialog) {
            GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatusCode, getActivity(), 0).show();
        } else {
                try {
                    // Sends the resolution intent straight away, so the user goes to the Play
                    // Services fix without a dialog first. A status without a fix has no intent.
                    PendingIntent resolution = GooglePlayServicesUtil.getErrorPendingIntent(googlePlayServicesStatusCode, getActivity(), 0);
                    if (resolution != null) {
                        resolution.send();
                    }
                } catch (PendingIntent.CanceledException e) {}
        }
    }

    /**
     * Like the other host helpers, this returns null while detached and throws ClassCastException
     * for any other host type.
     */
    public BaseNavigationActivity getBaseActivity() {
        Activity hostActivity = getActivity();
        BaseNavigationActivity activity = hostActivity != null ? (BaseNavigationActivity) hostActivity : null;

        if (activity != null) {
            return activity;
        }
        return null;
    }

    /**
     * The client belongs to the host activity; null when detached.
     */
    public GoogleApiClient getGoogleApiClient() {
        Activity hostActivity = getActivity();
        BaseNavigationActivity activity = hostActivity != null ? (BaseNavigationActivity) hostActivity : null;

        if (activity != null) {
            return activity.getGoogleApiClient();
        }
        return null;
    }

    protected void registerActivityObserver(IHasFragmentTag observer) {

        // Registration depends on this fragment implementing IObservesOnActivityResult, not on the
        // observer passed in, so a subclass without that interface registers nothing. Nothing
        // happens while the fragment is detached.
        if (this instanceof IObservesOnActivityResult) {
            BaseNavigationActivity activity = getBaseActivity();

            if (activity != null) {
                activity.registerObserver(observer);
            }
        }
    }
}
