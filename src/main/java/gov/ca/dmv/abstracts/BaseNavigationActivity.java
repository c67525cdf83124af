/*
 * Base activity that hosts the navigation drawer, routes drawer positions to section fragments
 * inside one content frame, and passes activity-level callbacks on to fragments. On create it
 * starts Fabric with the Twitter kit and Crashlytics, then applies the English or Spanish locale
 * read from the default shared preferences. A subclass must call onCreateDrawer after setting its
 * layout and before onResume, because onResume and displayView use the drawer without a null
 * check. displayView keeps one fragment per section, found by tag, hides the current one, adds or
 * shows the target, and records it in currentFragment. Fragments registered by tag receive Google
 * API client connection events, permission results and activity results through notifyObservers,
 * and the tag lists and current fragment are saved and restored with the instance state.
 */
package gov.ca.dmv.abstracts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.LocationServices;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import gov.ca.dmv.R;
import gov.ca.dmv.drawer.FragmentDrawer;
import gov.ca.dmv.exams.FragmentPracticeExams;
import gov.ca.dmv.helper.AnalyticsHelper;
import gov.ca.dmv.home.FragmentHome;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.offices.FragmentOffices;
import gov.ca.dmv.online.FragmentOnlineServices;
import gov.ca.dmv.preference.FragmentPreferences;
import gov.ca.dmv.privacy.FragmentPrivacyPolicy;
import gov.ca.dmv.social.FragmentSocial;
import gov.ca.dmv.videos.FragmentVideos;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Google API callbacks itself, so each client built in onResume reports back to
 * this activity, which passes the events on to registered fragments.
 */
public abstract class BaseNavigationActivity extends ActionBarActivity
        implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BaseNavActivity";
    /**
     * Kept so the anonymous drawer listener can hand the activity, not the listener, to
     * AnalyticsHelper.
     */
    private final BaseNavigationActivity self = this;

    /**
     * Languages
     */
    public static final String LANGUAGE_ENGLISH = "en";
    /**
     * Used with String.matches, which must match the whole language code against one alternative,
     * so "en" matches but "eng" does not.
     */
    public static final String LANGUAGE_ENGLISH_regex = "en|en_us";

    public static final String LANGUAGE_SPANISH = "es";
    /**
     * Same whole-string match, so only exactly "es" selects Spanish.
     */
    public static final String LANGUAGE_SPANISH_regex = "es";

    /**
     * Navigation constants for display view method.
     */
    private static final int NAV_POSITION_HEADER = 0;
    /**
     * Positions follow the drawer rows, with the header row at 0; displayView has no case for 0,
     * so picking the header changes nothing.
     */
    public static final int NAV_POSITION_HOME = 1;
    public static final int NAV_POSITION_ONLINESERVICES = 2;
    public static final int NAV_POSITION_PRACTICEEXAMS = 3;
    public static final int NAV_POSITION_OFFICES = 4;
    public static final int NAV_POSITION_SOCIAL = 5;
    public static final int NAV_POSITION_VIDEOS = 6;
    public static final int NAV_POSITION_PREFERENCES = 7;
    public static final int NAV_POSITION_PRIVACYPOLICY = 8;

    /**
     * Request codes for permission requests; onRequestPermissionsResult passes any code it
     * receives to the observers unchanged, so observers compare against these values.
     */
    public static final int PERMISSION_CODE_LOCATION = 0;
    public static final int PERMISSION_CODE_WRITEEXTERNALSTORAGE = 1;

    /**
     * Variables and instances
     */
    protected HashMap<Class,List<String>> observersMap;
    /**
     * Set only in onCreateDrawer; resetToolbarStyle dereferences it, so the menu must not be
     * created before the drawer is set up.
     */
    private Toolbar toolbar;
    /**
     * Its top margin is set to the toolbar height by resetToolbarStyle; displayView adds every
     * section fragment into this same container by id.
     */
    private FrameLayout contentFrame;
    /**
     * The section shown last: displayView hides it when switching, onBackPressed decides from its
     * type, and onSaveInstanceState stores it under the "currentFragment" key.
     */
    protected Fragment currentFragment;
    /**
     * Found by id in onCreateDrawer and then used without null checks by onResume and displayView.
     */
    private FragmentDrawer drawerFragment;

    /**
     * Rebuilt on every resume and disconnected on every pause; null before the first onResume.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Becomes true only through the Crashlytics listener when the previous launch crashed; nothing
     * in this class sets it back to false.
     */
    protected boolean showCrashSnackbar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up Twitter
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getString(R.string.twitter_app_key),
                getString(R.string.twitter_app_secret));
        // Crashlytics calls this when it finds a crash report left by the previous launch.
        CrashlyticsListener crashlyticsListener = new CrashlyticsListener() {
            @Override
            public void crashlyticsDidDetectCrashDuringPreviousExecution() {
                Log.d(TAG,"CrashlyticsListener crashlyticsDidDetectCrashDuringPreviousExecution!!");
                showCrashSnackbar = true;
            }
        };
        // The listener is attached to the core, and the core is passed into the Crashlytics kit
        // that Fabric starts next to the Twitter kit.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().listener(crashlyticsListener).build();
        Fabric.with(this, new Twitter(authConfig),
                new Crashlytics.Builder().core(crashlyticsCore).build());

        /**
         * Set up language
         */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Get the String key for "use spanish setting"
        String spanishKey = getResources().getString(R.string.pref_language_spanish_key);
        // Defaults to false, so English is used when the preference has never been saved.
        Boolean isSpanish = settings.getBoolean(spanishKey, false);
        // The locale is changed before any later resource lookups, so strings and layouts resolved
        // after this point come from the chosen language.
        if (isSpanish) {
            switchLanguage(LANGUAGE_SPANISH);
        } else {
            switchLanguage(LANGUAGE_ENGLISH);
        }

        // With saved state, the observer map and current fragment come back from the Bundle.
        // onRestoreInstanceState later runs the same restore, and its null checks keep it from
        // overwriting these values.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            // only initialize these now if we're starting from scratch
            this.observersMap = new HashMap<>();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new client is built on each resume, so getGoogleApiClient returns a different instance
        // after every pause and resume; onPause disconnects the one before.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addScope(new Scope(Scopes.PROFILE))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
        Log.d(TAG,"onResume googleApiClient.connect()");

        // Closing the drawer here means a return to the activity shows the content rather than a
        // drawer that was left open.
        drawerFragment.closeDrawer();
    }
    @Override
    protected void onPause() {
        // The fragments pause first, so they still reach the connected client.
        super.onPause();
        // Pairs with the connect in onResume, so a paused activity holds no connected client.
        googleApiClient.disconnect();
    }
    /**
     * Must run after the subclass layout, which supplies the toolbar, content_frame, drawer_layout
     * and fragment_drawer ids, is set and before onResume.
     */
    protected void onCreateDrawer(Bundle savedInstanceState) {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /*
         * Setup drawer view
         */
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // setUp ties the drawer fragment to the DrawerLayout and toolbar. The listener below
        // routes each selection through displayView as a forward move.
        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(new FragmentDrawer.FragmentDrawerListener() {
            @Override
            public void onDrawerItemSelected(View view, int position) {
                displayView(position, true);
                // Example: picking position 4 sends the drawer prefix string followed by "Offices"
                // as the navigation event.
                AnalyticsHelper.getInstance(self).navigationEvent
                        (getString(R.string.ga_prefix_drawer) + getLabelFromNavPosition(position));
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // Stores a reference the fragment manager can turn back into the same fragment instance
        // after recreation. observersMap goes in as a Serializable HashMap of interface classes to
        // tag lists.
        getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
        outState.putSerializable("observersMap", observersMap);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

    }

    /**
     * Runs from both onCreate and onRestoreInstanceState; the null checks make the second run keep
     * what the first restored.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "restoreInstanceState starting.");
        if (observersMap == null) observersMap = (HashMap<Class,List<String>>) savedInstanceState.getSerializable("observersMap");
        if (currentFragment != null) {
            Log.d(TAG,"currentFragment = " + currentFragment);
        } else {
            Log.d(TAG,"currentFragment is null. attempting to retrieve from fragmentmanager...");
            // Reads back the entry onSaveInstanceState wrote under "currentFragment".
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
            Log.d(TAG,"currentFragment now = " + currentFragment);
        }
        // Hide all the fragments.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Each fragment, the drawer included, is hidden in its own commit. The show commits
            // below are queued after these, so the drawer and the current fragment end up visible.
            getSupportFragmentManager().beginTransaction().hide(f).commit();
        }
        // Show the drawer
        Fragment drawerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        getSupportFragmentManager().beginTransaction().show(drawerFragment).commit();

        // Show the current fragment
        getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
        Log.d(TAG, "restoreInstanceState finished!");
    }
    // recreate this activity the right way and push in whatever Intent Extra string they want
    public static Intent getRecreateIntent(Context context, String report) {
        // Always targets MainActivity, whichever subclass builds the intent.
        Intent intent = new Intent(context, gov.ca.dmv.main.MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so the new MainActivity
        // starts as its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // report must not be null because toString is called on it; the receiving activity reads
        // it under RECREATE_EXTRA_TAG.
        intent.putExtra(RECREATE_EXTRA_TAG, report.toString());
        return intent;
    }
    public static final String RECREATE_EXTRA_TAG = "dmvnowrestart";
    // recreate this activity the right way and push in whatever Intent Extra string they want
    protected void recreateActivity(String report) {
        // The new task is started first, and then this instance finishes.
        startActivity(getRecreateIntent(this, report));
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Runs each time the options menu is created, so the toolbar color and content offset are
        // applied again each time.
        resetToolbarStyle();
        return true;
    }
    public void resetToolbarStyle() {
        // Brings back the primary color, then pushes the content frame below the toolbar. The
        // content frame's parent must be a RelativeLayout, or the cast fails.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        // getMeasuredHeight is 0 until the toolbar has gone through measurement, which gives a
        // zero margin; the LayoutParams object is changed in place.
        int toolbarHeight =  toolbar.getMeasuredHeight();
        lp.topMargin = toolbarHeight;
    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the press first, and nothing else happens.
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else if (currentFragment != null) {
            // Home is the root section, so back leaves the activity there. A current fragment that
            // is neither home nor IOverridesBackButton gets no handling in this branch.
            if (currentFragment instanceof FragmentHome) {
                super.onBackPressed(); //this closes your app
            } else if (currentFragment instanceof IOverridesBackButton) {
                // A fragment that opts in handles back itself; otherwise back returns to home,
                // using the backward animation.
                IOverridesBackButton bb = (IOverridesBackButton) currentFragment;
                if (bb.getOverrideBackButton()) {
                    bb.onBackButtonPress();
                } else {
                    displayView(NAV_POSITION_HOME, false);
                }
            }
        } else {
            // With no current fragment, the default back handling runs.
            super.onBackPressed();
        }
    }

    /**
     * *****************************************************************************************
     * The following functions display the view chosen, adding UIs as children.
     * It's the router of the application.
     * *****************************************************************************************
     */
    public void displayView(int position, boolean forwardTransaction) {
        // forceCreate defaults to false, so existing tagged instances are reused.
        displayView(position, forwardTransaction, false);
    }
    /**
     * Routes a drawer position to its section. An instance found by tag is shown, a missing one is
     * added, and forceCreate replaces everything in content_frame with a new instance. Positions
     * with no case leave fragment null, so nothing is committed.
     */
    public void displayView(int position, boolean forwardTransaction, boolean forceCreate) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = null;
        Fragment fragment = null;
        // Fallback tag for fragments that do not implement IHasFragmentTag. A section tag lookup
        // never finds such a fragment, so it is created again on each visit.
        String fragTag = "FRAGMENT_TAG_X";
        Boolean fragmentIsNew = false;

        switch (position) {
            case NAV_POSITION_HOME:
                // The lookup succeeds only if the fragment's getFragmentTag returns this same
                // string, since that is the tag it is added under below.
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_HOME");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentHome();
                    fragmentIsNew = true;
                }
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. It runs
                // immediately, before this method's transaction.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case NAV_POSITION_ONLINESERVICES:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_ONLINE");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentOnlineServices();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_OFFICES:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_OFFICES");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentOffices();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_PRACTICEEXAMS:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_PRACTICEEXAMS");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentPracticeExams();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_SOCIAL:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_SOCIAL");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentSocial();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_PRIVACYPOLICY:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_PRIVACYPOLICY");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentPrivacyPolicy();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_VIDEOS:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_VIDEOS");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentVideos();
                    fragmentIsNew = true;
                }
                break;
            case NAV_POSITION_PREFERENCES:
                fragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_PREFERENCES");
                if (fragment == null || forceCreate) {
                    fragment = new FragmentPreferences();
                    fragmentIsNew = true;
                }
                break;
            default:
                break;
        }

        if (fragment != null) {

            // Begin the transaction we need to hide or show views
            fragmentTransaction = fragmentManager.beginTransaction();

            // Animations are set only for a real switch or a forced rebuild; picking the section
            // already shown commits without them.
            if (fragment != currentFragment || forceCreate) {

                // add animation to the transaction
                if (forwardTransaction) {
                    // The arguments are enter, exit, pop-enter and pop-exit: forward slides the
                    // new fragment in from the right, and backward mirrors it.
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_left, R.anim.fragment_enter_from_left, R.anim.fragment_exit_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_to_right, R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_left);
                }
            }

            if (fragment instanceof IHasFragmentTag) {
                IHasFragmentTag taggedFragment = (IHasFragmentTag) fragment;
                fragTag = taggedFragment.getFragmentTag();
            }

            // set the drawer selected item if it isnt
            drawerFragment.setItemSelected(position);

            // Hiding rather than removing keeps the old fragment's views and state for a later
            // show.
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }

            // new to, copy from, or forceCreate!
            if (forceCreate) {
                // replace removes every fragment in content_frame, hidden ones included, and then
                // adds the new one.
                fragmentTransaction.replace(R.id.content_frame, fragment, fragTag);

            } else if (fragmentIsNew) {
                fragmentTransaction.add(R.id.content_frame, fragment, fragTag);

            } else { // seen before
                // Example: opening Offices a second time finds the tagged instance and only shows
                // it, so it keeps the state it was left in.
                fragmentTransaction.show(fragment);
            }

            // commit is asynchronous, yet currentFragment is updated right away, so an immediate
            // next call already hides the new fragment.
            fragmentTransaction.commit();

            // update the current fragment
            currentFragment = fragment;
        }
    }

    /**
     * It uses the default / system locale.
     *
     * @return A String with "en" or "es".
     */
    public String getLanguage() {
        // Reads the language from the base context's configuration, which switchLanguage sets.
        String language = getBaseContext().getResources().getConfiguration().locale.getLanguage();
        // Anything matching neither pattern, for example "fr", falls back to "en".
        String lang = LANGUAGE_ENGLISH;
        if (language.matches(LANGUAGE_ENGLISH_regex))
            lang = LANGUAGE_ENGLISH;
        else if (language.matches(LANGUAGE_SPANISH_regex))
            lang = LANGUAGE_SPANISH;
        return lang;
    }

    public void switchLanguage(String newLanguage) {
        // Changes the Configuration object returned by the resources in place and applies it
        // again. Resources resolved afterwards use the new language, while views already inflated
        // keep their text.
        Configuration config = getBaseContext().getResources().getConfiguration();
        // A language-only locale with no country, for example new Locale("es").
        Locale locale = new Locale(newLanguage);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Maps a fragment tag back to its drawer position; unknown tags map to home.
     */
    private int getPositionFromFragmentTag(String tag) {
        // The online-services and videos tags have no case, so they also give home.
        int position = NAV_POSITION_HOME;
        switch (tag) {
            case "FRAGMENT_TAG_HOME":
                position = NAV_POSITION_HOME;
                break;
            case "FRAGMENT_TAG_OFFICES":
                position = NAV_POSITION_OFFICES;
                break;
            case "FRAGMENT_TAG_PRACTICEEXAMS":
                position = NAV_POSITION_PRACTICEEXAMS;
                break;
            case "FRAGMENT_TAG_SOCIAL":
                position = NAV_POSITION_SOCIAL;
                break;
            case "FRAGMENT_TAG_PREFERENCES":
                position = NAV_POSITION_PREFERENCES;
                break;
            case "FRAGMENT_TAG_PRIVACYPOLICY":
                position = NAV_POSITION_PRIVACYPOLICY;
                break;
            default:
                break;
        }
        return position;
    }
    public String getLabelFromNavPosition (int position) {
        String label;
        // Gives the analytics label for a drawer position: for example 7 gives "Settings", and the
        // header row 0 gives "UnknownDrawerItem".
        switch (position) {
            case NAV_POSITION_HOME:
                label = "Home";
                break;
            case NAV_POSITION_ONLINESERVICES:
                label = "OnlineServices";
                break;
            case NAV_POSITION_OFFICES:
                label = "Offices";
                break;
            case NAV_POSITION_PRACTICEEXAMS:
                label = "PracticeExams";
                break;
            case NAV_POSITION_SOCIAL:
                label = "Social";
                break;
            case NAV_POSITION_PREFERENCES:
                label = "Settings";
                break;
            case NAV_POSITION_PRIVACYPOLICY:
                label = "PrivacyPolicy";
                break;
            case NAV_POSITION_VIDEOS:
                label = "Videos";
                break;
            default:
                label = "UnknownDrawerItem";
                break;
        }
        return label;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
    public GoogleApiClient getGoogleApiClient() {
        // Returns the client built in the latest onResume, or null before the first one.
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The callback name goes in params[1], so notifyObservers can pick which
        // IObservesGoogleApiConnection method to call.
        notifyObservers(IObservesGoogleApiConnection.class, "onConnected", bundle);
        Log.d(TAG,"googleApiClient.onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The int cause is boxed into the varargs array and unboxed again in notifyObservers.
        notifyObservers(IObservesGoogleApiConnection.class, "onConnectionSuspended", i);
        Log.d(TAG,"googleApiClient.onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        notifyObservers(IObservesGoogleApiConnection.class, "onConnectionFailed", connectionResult);
        Log.d(TAG,"googleApiClient.onConnectionFailed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The parent handles the result first; then every fragment registered for permission
        // results gets the same three arguments.
        notifyObservers(IObservesOnRequestPermissionsResult.class, requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // params[1] to params[3] carry requestCode, resultCode and data in the order
        // notifyObservers casts them.
        notifyObservers(IObservesOnActivityResult.class, requestCode, resultCode, data);
    }

    /**
     * Registers the observer's fragment tag under each observer interface it implements.
     * @param observer
     */
    public void registerObserver(IHasFragmentTag observer) {
        // A fragment that implements several observer interfaces is listed under each one.
        // Registering twice stores the tag twice, so that fragment is notified twice. This needs
        // observersMap, so it only works after onCreate, and the stored tag must equal the tag the
        // fragment was added with.
        if (observer instanceof IObservesOnRequestPermissionsResult) {
            if (observersMap.containsKey(IObservesOnRequestPermissionsResult.class)) {
                observersMap.get(IObservesOnRequestPermissionsResult.class).add(observer.getFragmentTag());
            } else {
                // The first observer of an interface creates its list.
                List<String> list = new ArrayList<>();
                list.add(observer.getFragmentTag());
                observersMap.put(IObservesOnRequestPermissionsResult.class,list);
            }
        }
        if (observer instanceof IObservesOnActivityResult) {
            if (observersMap.containsKey(IObservesOnActivityResult.class)) {
                observersMap.get(IObservesOnActivityResult.class).add(observer.getFragmentTag());
            } else {
                List<String> list = new ArrayList<>();
                list.add(observer.getFragmentTag());
                observersMap.put(IObservesOnActivityResult.class,list);
            }
        }
        if (observer instanceof IObservesGoogleApiConnection) {
            if (observersMap.containsKey(IObservesGoogleApiConnection.class)) {
                observersMap.get(IObservesGoogleApiConnection.class).add(observer.getFragmentTag());
            } else {
                List<String> list = new ArrayList<>();
                list.add(observer.getFragmentTag());
                observersMap.put(IObservesGoogleApiConnection.class,list);
            }
        }
    }

    /**
     * Notify only registered and asked observers to receive some event/result.
     * Using Object[] as params the Main Activity keeps a simple generic communication.
     * @param params
     * params[0] must be the class type for interface subscription differentiation.
     */
    private void notifyObservers(Object... params) {
        // get our interface class matcher
        Class classType = (Class) params[0];
        // An interface with no registered observer gets nothing delivered.
        if (observersMap.containsKey(classType)) {

            // get all subscribers based on "interface" class type
            List<String> observerTags = observersMap.get(classType);
            // cast the event params based on the class
            if (classType.equals(IObservesOnActivityResult.class)) {
                // The cast to int unboxes the Integer produced by varargs autoboxing.
                int requestCode = (int) params[1];
                int resultCode = (int) params[2];
                Intent data = (Intent) params[3];
                for (String observerTag : observerTags) {
                    // Each tag is resolved to a fragment at delivery time. Hidden fragments still
                    // receive the event, but a tag with no fragment in the manager gives null, and
                    // the call then throws.
                    IObservesOnActivityResult obs = (IObservesOnActivityResult)
                            getSupportFragmentManager().findFragmentByTag(observerTag);
                    obs.obsOnActivityResult(requestCode,resultCode,data);
                }
            } else if (classType.equals(IObservesOnRequestPermissionsResult.class)) {
                int requestCode = (int) params[1];
                String[] permissions = (String[]) params[2];
                int[] grantResults = (int[]) params[3];
                for (String observerTag : observerTags) {
                    IObservesOnRequestPermissionsResult obs = (IObservesOnRequestPermissionsResult)
                            getSupportFragmentManager().findFragmentByTag(observerTag);
                    obs.obsOnRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (classType.equals(IObservesGoogleApiConnection.class)) {
                // For connection events, params[1] names the callback and params[2] carries its
                // single argument; a name matching none of the three delivers nothing.
                String method = (String) params[1]; // which method of this interface to call
                if (method.equals("onConnected")) {
                    Bundle bundle = (Bundle) params[2];
                    for (String observerTag : observerTags) {
                        IObservesGoogleApiConnection obs = (IObservesGoogleApiConnection)
                                getSupportFragmentManager().findFragmentByTag(observerTag);
                        obs.obsOnConnected(bundle);
                    }
                } else if (method.equals("onConnectionSuspended")) {
                    int i = (int) params[2];
                    for (String observerTag : observerTags) {
                        IObservesGoogleApiConnection obs = (IObservesGoogleApiConnection)
                                getSupportFragmentManager().findFragmentByTag(observerTag);
                        obs.obsOnConnectionSuspended(i);
                    }
                } else if (method.equals("onConnectionFailed")) {
                    ConnectionResult connectionResult = (ConnectionResult) params[2];
                    for (String observerTag : observerTags) {
                        IObservesGoogleApiConnection obs = (IObservesGoogleApiConnection)
                                getSupportFragmentManager().findFragmentByTag(observerTag);
                        obs.obsOnConnectionFailed(connectionResult);
                    }
                }

            }
        }
    }

}
