/*
 * Sets up process-wide services at application start. On devices below KitKat it replaces
 * Picasso's global instance with one whose OkHttp client uses HTTP/1.1 and a TLSSocketFactory. It
 * also creates one Google Analytics tracker on first request and returns the same tracker
 * afterwards.
 */
package gov.ca.dmv.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import gov.ca.dmv.R;
import gov.ca.dmv.async.TLSSocketFactory;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class DMVNowApplication extends Application {

    private static final String TAG = "DMVNowApplication";
    private Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();


        // Only pre-KitKat devices get the custom client; newer ones keep Picasso's default
        // downloader.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.provideX509TrustManager()).build();

                Picasso picasso = new Picasso.Builder(this)
                        .downloader(new OkHttp3Downloader(client))
                        .build();

                // This must run before any Picasso.with call creates the default singleton.
                // Application.onCreate runs before activities, so it comes first.
                Picasso.setSingletonInstance(picasso);
                Log.d(TAG, "setup TLS 1.2 for Picasso");
            } catch (Exception e) {
                Log.d(TAG, "could not create TLS 1.2 for Picasso");
            }
        }
    }

    /**
     * Retrieve Google Analytics tracker
     * @return Tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily; the synchronized method ensures concurrent callers share one tracker.
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Hits are only discarded in a debuggable build; a release build sends them.
            analytics.setDryRun((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            analyticsTracker = analytics.newTracker(getString(R.string.google_analytics_tracking_id));
        }
        return analyticsTracker;
    }
}
