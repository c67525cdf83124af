package gov.ca.dmv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.stubs.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the replacement server up, MainActivity started from the launcher,
 * the main looper driven while the app's background work (AsyncTasks, image loads) goes on.
 */
public final class AppRun {

    private AppRun() {
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        ReplacementServer.start();
        // setup runs create, start and resume, and makes the window visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Stores the Spanish setting as the Settings screen does, before a launch. */
    public static void storeSpanish(boolean spanish) {
        // commit writes at once, so an activity built after this call reads the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_language_spanish_key), spanish)
                .commit();
    }

    /**
     * Runs what is due on the main looper until the background tasks are done and nothing new has
     * arrived for a while.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds. It stops early after 15
        // quiet rounds in a row, about 150 ms.
        for (int i = 0; i < 1000 && quiet < 15; i++) {
            // Work counts as pending while the main looper has something due or the AsyncTask pool
            // has a task running or queued.
            if (!main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                main.idle();
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                // This is a real sleep, so background threads can run and post their results
                // before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is kept for the caller, and settling stops.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the screens' slide animations and other delayed main-looper work run to their end. */
    public static void animate() {
        settle();
        // This moves the looper clock one second on, so delayed posts come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a view, then lets what it starts run. */
    public static void tap(View view) {
        view.performClick();
        animate();
    }

    /** Presses Back, then lets what it starts run. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        animate();
    }

    public static void touch(View view, long down, int action, float x, float y) {
        // Both events of one gesture must carry the same down time. The event goes back to the
        // pool after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger down on the view and up after holdMillis (a long press when held long enough). */
    public static void press(View view, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 100, 20);
        // The clock moves between down and up, so the view's delayed long-press check runs when
        // holdMillis is long enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touch(view, t, MotionEvent.ACTION_UP, 100, 20);
        animate();
    }

    public static void longPress(View view) {
        // The press is held 200 ms past the timeout, so the long-press check is surely due.
        press(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** Picks an item of the list dialog that is showing. */
    public static void choose(int item) {
        // A dialog must have been shown. The item is a position in its list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        animate();
    }

    /** Opens the drawer with the toolbar's navigation button. */
    public static void openDrawer(MainActivity activity) {
        findNavigationButton(activity.getToolbar()).performClick();
        settle();
    }

    /** Opens the drawer with the toolbar's button and taps the row of a navigation position. */
    public static void tapDrawerRow(MainActivity activity, int position) {
        openDrawer(activity);
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
        // A row view is built fresh for the click, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static View findNavigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child.getContentDescription() != null || child instanceof android.widget.ImageButton) {
                return child;
            }
        }
        throw new AssertionError("no navigation button in the toolbar");
    }

    /** The toolbar's menu view, which holds the action items. */
    public static ViewGroup actionMenu(MainActivity activity) {
        ViewGroup toolbar = activity.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ActionMenuView) return (ViewGroup) toolbar.getChildAt(i);
        }
        throw new AssertionError("no menu view in the toolbar");
    }

    /** The texts that show in the view with this id under root. */
    public static List<String> texts(View root, int id) {
        return visibleTexts(root.findViewById(id));
    }

    /** The texts that show on the screen, in view order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is also false when an ancestor is hidden, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and the rest keep depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Reports a failed load of a URL, the page itself (mainFrame) or a part of it, to a web view's
     * client, as the WebView of API 23 on does.
     */
    public static void failLoad(final android.webkit.WebView view, final String url, final int code, final boolean mainFrame) {
        // The rest of the request is fixed: a GET with no headers, gesture or redirect.
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // This calls the API 23 overload, whose default passes only main-frame failures on to the
        // older method.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new android.webkit.WebResourceError() {
            public int getErrorCode() { return code; }
            // For example, code -2 gives "net::ERR -2".
            public CharSequence getDescription() { return "net::ERR " + code; }
        });
        settle();
    }

    /** Taps the first view under root that shows the text, then lets the app settle. */
    public static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This matches views whose text contains the given text, ignoring case. The first one is
        // tapped, and an empty result throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }
}
