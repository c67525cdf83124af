package gov.ca.dmv;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Stores the Spanish setting as the Settings screen does, before a launch. */
    public static void storeSpanish(boolean spanish) {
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
        for (int i = 0; i < 1000 && quiet < 15; i++) {
            if (!main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                main.idle();
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Opens the drawer with the toolbar's button and taps the row of a navigation position. */
    public static void tapDrawerRow(MainActivity activity, int position) {
        View navigation = findNavigationButton(activity.getToolbar());
        navigation.performClick();
        settle();
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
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

    /** The texts that show on the screen, in view order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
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

    /** Reports a failed main-frame load of a URL to a web view's client, as the WebView of API 23 on does. */
    public static void failLoad(final android.webkit.WebView view, final String url, final int code) {
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new android.webkit.WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR " + code; }
        });
        settle();
    }

    /** Taps the first view under root that shows the text, then lets the app settle. */
    public static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }
}
