package gov.ca.dmv.main;

import android.os.Bundle;
import android.support.design.widget.Snackbar;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseNavigationActivity;
import gov.ca.dmv.abstracts.IChangesTitle;
import gov.ca.dmv.drawer.FragmentDrawer;

/**
 * The launcher: sets the drawer layout up and shows Home on a fresh start; on a recreation
 * BaseNavigationActivity has already restored the current screen.
 */
public class MainActivity extends BaseNavigationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a recreation the fragment manager restores the drawer fragment itself, so adding it
        // again would give two.
        if (savedInstanceState == null) {
            // The drawer pane is a container; onCreateDrawer looks its fragment up at once.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_drawer, new FragmentDrawer()).commit();
            // commit only schedules the transaction. Running it now makes the fragment findable
            // before the next line.
            getSupportFragmentManager().executePendingTransactions();
        }
        onCreateDrawer(savedInstanceState);

        if (savedInstanceState == null) {
            displayView(NAV_POSITION_HOME, true);
        } else if (currentFragment instanceof IChangesTitle) {
            // The toolbar takes the activity's title once created; screens without a menu set no other.
            setTitle(((IChangesTitle) currentFragment).getDisplayTitle());
        }
        // This is checked on every creation, recreations included.
        if (showCrashSnackbar) {
            Snackbar.make(findViewById(R.id.content_frame), R.string.crash_notice, Snackbar.LENGTH_LONG).show();
        }
    }
}
