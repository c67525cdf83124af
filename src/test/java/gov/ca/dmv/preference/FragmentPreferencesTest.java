/*
 * Checks the Spanish language setting in the settings list. Tapping its checkbox opens a
 * two-language confirmation dialog. Cancelling with the button or with Back leaves both the box
 * and the stored flag at English. Confirming finishes the activity and relaunches it from the
 * intent it started. The relaunched activity's toolbar, drawer and office notice are then checked
 * in Spanish, and the switch is repeated to go back to English.
 */
package gov.ca.dmv.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.main.MainActivityTest;

/** Settings: the language switch (auto-confirm is tried with the exams in PracticeExamsTest). */
@RunWith(RobolectricTestRunner.class)
public class FragmentPreferencesTest {

    /**
     * Default shared preferences of the test application; the test expects the Spanish switch to
     * change the flag stored here.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ListView settings(MainActivity activity) {
        // Drawer row 7 is the settings entry, labelled Configuración in Spanish; its rows sit in
        // the standard android list.
        AppRun.tapDrawerRow(activity, 7);
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Taps a checkbox row (0 auto-confirm, 1 Spanish) and returns its checkbox as drawn then. */
    private static CheckBox tap(ListView list, int row) {
        // A fresh row view from the adapter serves as the clicked view; the result is read only
        // after settling, from another freshly built row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.settle();
        return checkbox(list, row);
    }

    private static CheckBox checkbox(ListView list, int row) {
        // Builds a new row view on each call, so the checkbox reflects the adapter's current state
        // rather than an earlier drawn view.
        return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(android.R.id.checkbox);
    }

    @Test
    public void spanishSwitchAsksThenRestartsInSpanishAndBack() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        MainActivity activity = controller.get();
        ListView list = settings(activity);
        String key = activity.getString(R.string.pref_language_spanish_key);

        // Cancel, then Back: the checkbox and the stored value go back to English.
        tap(list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The app will restart to change the language.\n\n"
                + "La aplicación se reiniciará para cambiar el idioma.",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        ((Button) dialog.findViewById(android.R.id.button2)).performClick();
        AppRun.settle();
        assertFalse(checkbox(list, 1).isChecked());
        assertFalse(prefs.getBoolean(key, false));
        tap(list, 1);
        // Back is sent as a down event followed by an up event, like a real key press.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.settle();
        assertFalse(checkbox(list, 1).isChecked());
        assertFalse(prefs.getBoolean(key, false));

        // Yes: the app restarts in Spanish (Home, drawer), and back to English the same way.
        activity = (controller = restartWithYes(controller, list)).get();
        assertTrue(prefs.getBoolean(key, false));
        assertEquals("Inicio", activity.getToolbar().getTitle().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        assertEquals("Configuración", MainActivityTest.rowText(drawer, 7));
        TextView notice = (TextView) ((ViewGroup) activity.findViewById(R.id.officesOutagesContainer)).getChildAt(0);
        assertEquals("Esta oficina cierra a las 3 PM los viernes.", notice.getText().toString());
        // Settings is opened again on the new activity, because the earlier list belongs to the
        // finished one.
        assertTrue(checkbox(settings(activity), 1).isChecked());
        activity = restartWithYes(controller, (ListView) activity.findViewById(android.R.id.list)).get();
        // A default of true means this passes only if false was really stored, not merely absent.
        assertFalse(prefs.getBoolean(key, true));
        assertEquals("Home", activity.getToolbar().getTitle().toString());
    }

    /** Taps Spanish and Yes: the activity finishes and is started again (the old one goes away as on a device). */
    private static ActivityController<MainActivity> restartWithYes(ActivityController<MainActivity> controller, ListView list) {
        tap(list, 1);
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        AppRun.settle();
        // The old activity must be finishing and must have started the restart intent, which is
        // then reused to build the new activity.
        assertTrue(controller.get().isFinishing());
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        // The old controller goes through pause, stop and destroy before the new one is set up, so
        // only one activity stays live.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        AppRun.settle();
        return controller;
    }
}
