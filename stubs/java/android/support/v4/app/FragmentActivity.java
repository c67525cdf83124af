// Stand-in for the Android support library's FragmentActivity: a framework Activity whose support fragments run through its framework FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportManager;

    /** Fragments are restored by Activity.onCreate (framework), so they are here right after super.onCreate. */
    public FragmentManager getSupportFragmentManager() {
        if (supportManager == null) supportManager = new FragmentManager(getFragmentManager());
        return supportManager;
    }
}
