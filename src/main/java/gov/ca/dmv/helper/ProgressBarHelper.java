/*
 * Shows and hides a loading overlay inside a given root view, which must contain views with the
 * ids loadingProgressBarContainer, loadingProgressBar and loadingProgressTextView. showLoading
 * marks the root view's Holder as loading and reveals the overlay only if it is still loading 500
 * ms later. hideLoading clears that flag and hides the overlay, so the two methods communicate
 * through the Holder stored in the view's tag. Calls must come from a thread with a Looper,
 * normally the main thread, because showLoading creates a Handler on the calling thread.
 */
package gov.ca.dmv.helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.ca.dmv.R;

@SuppressWarnings("unused")
public class ProgressBarHelper {
    private static final String TAG = "ProgressBarHelper";
    /**
     * Process-wide singleton; the application of the first Context passed in is kept, so no
     * screen's activity outlives it.
     */
    private static ProgressBarHelper instance = null;
    private Context context;

    private ProgressBarHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creation is not synchronized, and the Context passed on later calls is ignored.
     */
    public static ProgressBarHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressBarHelper(context);
        }
        return instance;
    }

    public void showLoading(final View rootView) {
        showLoading(rootView, R.string.loading);
    }

    public void showLoading(final View rootView, final int loadingStringId) {
        // The three views are found once per root view and kept in its tag, so they go with the
        // view; later calls reuse the cached Holder even if the layout changes.
        Holder holder = (Holder) rootView.getTag(R.id.loadingProgressBarContainer);
        if (holder == null) {
            // The views found here are cast in Holder's constructor, so each id must belong to a
            // ViewGroup, a ProgressBar and a TextView respectively, or the cast throws.
            holder = new Holder(rootView.findViewById(R.id.loadingProgressBarContainer),
                                rootView.findViewById(R.id.loadingProgressBar),
                                rootView.findViewById(R.id.loadingProgressTextView));
            rootView.setTag(R.id.loadingProgressBarContainer, holder);
        }

        holder.setLoading(true);
        final Holder loadingHolder = holder;

        // show the progress bar only if still loading after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if hideLoading runs 300 ms after showLoading, loading is already false
                // here and nothing appears; a load lasting 2 s shows the overlay from 500 ms until
                // hideLoading runs. The flag is shared per root view, so a newer showLoading call
                // also keeps an older pending run active.
                if (loadingHolder.isLoading() && loadingHolder.isReady()) {

                    if (loadingHolder.getProgressBar() != null)
                        loadingHolder.getProgressBar().setProgress(0);

                    if (loadingHolder.getContainer() != null) {
                        loadingHolder.getContainer().setVisibility(View.VISIBLE);
                    }

                    if (loadingHolder.getTextView() != null)
                        loadingHolder.getTextView().setText(loadingStringId);

                }
            }
        }, 500);
    }

    public void hideLoading(View rootView) {
        Holder holder = rootView != null ? (Holder) rootView.getTag(R.id.loadingProgressBarContainer) : null;
        // A root view that was never passed to showLoading has no Holder, so the call is only
        // logged.
        if (holder == null) {
            Log.d(TAG, "holder is null for rootView");
        }
        else if (holder.isReady()) {
            holder.setLoading(false);

            if (holder.getProgressBar() != null)
                holder.getProgressBar().setProgress(100);

            if (holder.getContainer() != null)
                holder.getContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Caches the overlay views of one root view, together with the loading flag that links
     * showLoading's delayed run to hideLoading; a view missing from the layout stays null.
     */
    private class Holder {
        private ViewGroup container;
        private ProgressBar progressBar;
        private TextView textView;
        private boolean loading;

        public Holder(View container,
                      View progressBar,
                      View textView) {
            if (container != null)
                this.container = (ViewGroup) container;

            if (progressBar != null)
                this.progressBar = (ProgressBar) progressBar;

            if (textView != null)
                this.textView = (TextView) textView;
        }

        /**
         * The text view is optional: only the container and the bar decide readiness, and each
         * false result is logged.
         */
        public boolean isReady() {
            boolean result = (container != null && progressBar != null);
            if (!result) {
                Log.d(TAG, "Helper.isReady() == false, container or progressbar is null");
            }

            return result;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
