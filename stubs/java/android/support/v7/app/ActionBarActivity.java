// Stand-in for the Android support library's ActionBarActivity: a FragmentActivity whose support action bar is the framework one set from a Toolbar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/** Needs a NoActionBar theme, as the framework's setActionBar does. */
public class ActionBarActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
