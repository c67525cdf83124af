package gov.ca.dmv.social;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import gov.ca.dmv.abstracts.BaseFragment;

/**
 * Base for social feed tabs that defers loadFeed() until the fragment's activity exists, so a feed
 * requested early runs on the next onResume instead of being dropped.
 */
public abstract class BaseSocialFragment extends BaseFragment {

    private boolean loaded = false;
    private boolean loading = false;

    protected boolean canLoadFeed = false;
    protected boolean waitingForSafeLoadFeed = false;

    /**
     * Before onActivityCreated this only records the request; onResume performs it later.
     */
    public void safeLoadFeed() {
        if( !canLoadFeed )
        {
            waitingForSafeLoadFeed = true;
        }
        else
        {
            waitingForSafeLoadFeed = false;
            Log.d("BaseFragment", "safeLoadFeed perform loadFeed()");
            loadFeed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every create so a recreated fragment waits again for onActivityCreated before
        // loading.
        canLoadFeed = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        canLoadFeed = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both flags are needed: a request made before onActivityCreated is replayed only once
        // loading is allowed.
        if( waitingForSafeLoadFeed && canLoadFeed )
        {
            waitingForSafeLoadFeed = false;
            loadFeed();
        }
    }

    public abstract void loadFeed();

    /** Returns true if the tabs has been previously loaded. */
    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Returns true if the feed is currently being loaded. */
    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // Starting or ending a load clears any pending deferred request, so onResume will not
        // trigger a second loadFeed().
        this.waitingForSafeLoadFeed = false;
        this.loading = loading;
    }

    @Override
    protected void updateMenuTitle() {
        // Do not set a title.
    }

    /**
     * Shows an error with a reload button in the view as a snackbar.
     *
     * @param messageRes The string resource to display inside the error.
     */
    protected void displaySocialError(int messageRes, View.OnClickListener clickListener) {
        displaySnackbar(messageRes, clickListener);
    }

    /**
     * Hides the error inside the view.
     */
    protected void hideSocialError() {
        hideSnackbar();
    }
}
