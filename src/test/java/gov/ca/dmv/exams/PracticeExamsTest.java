/*
 * Drives the practice-exams screen through AppRun while ReplacementServer serves the exam data.
 * open launches the app, taps drawer row 3 and looks the fragment up by its tag; later helpers
 * read and tap views under that root. Drops are sent straight to a slot's drag listener. The tests
 * cover the list and its retry, the preface and handbook dialogs, the image preload dialog,
 * answering with and without auto-confirm, image matching, results and sharing, Back handling, the
 * shared auto-confirm preference, and state across recreation. The last test checks the
 * PracticeExam model on its own.
 */
package gov.ca.dmv.exams;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.preference.FragmentPreferences;
import gov.ca.dmv.stubs.ReplacementServer;

/** The practice-exams screen (drawer row 3) on the replacement server's exam data. */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamsTest {
    /**
     * Image views are tagged with their full URL, so image and target prepend this to a file name.
     */
    private static final String IMG = "http://feeds.example/m7/exams/images/";
    /**
     * Questions are found by their text rather than their position, through showQuestion.
     */
    private static final String TEXT_Q = "At an intersection without signs or signals, who goes first?";
    private static final String IMAGE_Q = "What does this sign mean?";
    private static final String MATCH_Q = "Drag each sign to its meaning.";
    /**
     * Kept so the recreation test can pause, save and destroy the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The fragment's view; it must be looked up again after a recreation, because the old view
     * belongs to the destroyed activity.
     */
    private View root;

    @After
    public void tearDown() {
        // failPaths is static and outlives a test, so clearing it keeps one test's forced failures
        // out of the next.
        ReplacementServer.failPaths.clear();
    }

    /**
     * launch has already settled the app. Only after the drawer tap does the fragment exist for
     * findRoot, and the final animate lets its slide-in finish before the test reads the screen.
     */
    private void open() throws Exception {
        controller = AppRun.launch();
        activity = controller.get();
        AppRun.tapDrawerRow(activity, 3);
        findRoot();
        AppRun.animate();
    }

    private void findRoot() {
        root = activity.getSupportFragmentManager().findFragmentByTag(FragmentPracticeExams.FRAGMENT_TAG).getView();
    }

    /**
     * Writes the same key that the Settings screen uses. It has to run before open, because the
     * screen reads the setting when it starts. Tests that skip it get the default, under which the
     * confirm button is gone.
     */
    private static void autoconfirm(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_exam_autoconfirm_key), on).commit();
    }

    private void tap(int id) {
        AppRun.tap(root.findViewById(id));
    }

    private void pick(int exam) {
        // Index 0 is the Class C row and index 1 the Motorcycle M1 row, in the order the list
        // shows them.
        AppRun.tap(((ViewGroup) root.findViewById(R.id.examSelectionLayout)).getChildAt(exam));
    }

    private void startExam(int exam) {
        pick(exam);
        tap(R.id.startExamButton);
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps Next until the question with this text is on screen. */
    private void showQuestion(String question) {
        // Bounded at 8 taps, so a question that never appears fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 8 && !text(R.id.questionText).equals(question); i++) {
            tap(R.id.nextQuestionButton);
        }
        assertEquals(question, text(R.id.questionText));
    }

    private RadioButton answer(String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText wants an ArrayList<View>; found is one, and the cast through List<?>
        // only satisfies the compiler.
        root.findViewById(R.id.questionLayout).findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return (RadioButton) found.get(0);
    }

    private int color(int id) {
        // Resolves a colour resource to ARGB so it can be compared with getCurrentTextColor.
        return activity.getColor(id);
    }

    private static String toastText() {
        // Throws if no toast was shown; tests that expect none check getLatestToast for null
        // instead.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The drop target (left column) that belongs to an image. */
    private View target(String image) {
        List<View> all = new ArrayList<>();
        collect(root.findViewById(R.id.answersContainer), R.id.leftDragDrop, all);
        for (View target : all) {
            // Each left-column target carries a Map tag whose "urlAnswerTag" names the image that
            // belongs there, so target(x) is the slot where x is the right match.
            if (((Map<?, ?>) target.getTag()).get("urlAnswerTag").equals(IMG + image)) {
                return target;
            }
        }
        throw new AssertionError(image);
    }

    private static void collect(View view, int id, List<View> out) {
        // Depth-first search that includes the starting view itself, collecting every view with
        // the id.
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Returns the first TableLayout found depth-first, or null when the tree holds none.
     */
    private static TableLayout tables(View view) {
        if (view instanceof TableLayout) {
            return (TableLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TableLayout found = tables(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View image(String image) {
        return root.findViewWithTag(IMG + image);
    }

    /** Drops an image on a slot: the drag events that the platform sends to the slot's drag listener. */
    private void drop(String image, View slot) {
        // View has no getter for its drag listener, so it is read from the framework's private
        // fields by name.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(slot, "mListenerInfo"), "mOnDragListener");
        // The same order the platform sends to a drop target: entered, drop, then ended.
        for (int action : new int[] {DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // DragEvent has no public constructor, so one is made by reflection. Its action is
            // set, and its local state is set to the dragged image view, which is how the listener
            // learns which image was dropped.
            DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
            ReflectionHelpers.setField(event, "mAction", action);
            ReflectionHelpers.setField(event, "mLocalState", image(image));
            listener.onDrag(slot, event);
        }
        AppRun.settle();
    }

    private static void click(AlertDialog dialog, int button) {
        // Presses the dialog button and then lets whatever it starts run to its end.
        dialog.getButton(button).performClick();
        AppRun.animate();
    }

    @Test
    public void listLoadsAfterRetry() throws Exception {
        // Set before open so that the first request for the exam list fails.
        ReplacementServer.failPaths.add("/m7/exams/exams.json");
        open();
        // An empty list plus the snackbar's message and Retry show the failure path.
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.examSelectionLayout)).getChildCount());
        assertEquals(Arrays.asList("Could not load the data. Check your connection.", "Retry"), AppRun.texts(root, R.id.snackbarContainer));

        ReplacementServer.failPaths.clear();
        AppRun.tapText(root.findViewById(R.id.snackbarContainer), "Retry");
        // Each row gives its icon glyph, name and description. After a successful reload the
        // snackbar is gone.
        assertEquals(Arrays.asList("\u2605", "Class C", "Basic driver license practice test",
                "\u26a1", "Motorcycle M1", "Motorcycle license practice test"), AppRun.texts(root, R.id.examSelectionLayout));
        // findViewById returns the first item_icon under root, which is the Class C row's icon.
        assertEquals(0xFF1565C0, ((TextView) root.findViewById(R.id.item_icon)).getCurrentTextColor());
        assertTrue(AppRun.texts(root, R.id.snackbarContainer).isEmpty());
    }

    @Test
    public void prefaceInSpanishThenStartsAtOnceWithImagesLoaded() throws Exception {
        AppRun.storeSpanish(true);
        open();
        assertTrue(AppRun.texts(root, R.id.examSelectionLayout).containsAll(Arrays.asList("Clase C", "Motocicleta M1")));
        pick(0);
        // Picking an exam hides the list and shows that exam's preface.
        assertFalse(shown(R.id.examSelectionLayout));
        assertEquals(Arrays.asList("Clase C", "Examen de práctica de licencia básica",
                "Estudie el Manual del Conductor de California antes de tomar este examen."),
                AppRun.texts(root, R.id.examPrefaceLayout).subList(0, 3));
        Spanned line1 = (Spanned) ((TextView) root.findViewById(R.id.prefaceLine1)).getText();
        // The first clickable span on the line covers only the handbook's name.
        ClickableSpan link = line1.getSpans(0, line1.length(), ClickableSpan.class)[0];
        assertEquals("Manual del Conductor de California", line1.subSequence(line1.getSpanStart(link), line1.getSpanEnd(link)).toString());
        assertEquals("Comenzar Examen Clase C", text(R.id.startExamButton));
        assertEquals("Descargar Manual del Conductor", text(R.id.downloadHandbookButton));

        // the preface preloaded every image, so Start opens the exam without the preload dialog
        tap(R.id.startExamButton);
        // No dialog at all shows that Start skipped the preload dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown(R.id.examLayout));
        assertFalse(shown(R.id.examPrefaceLayout));
        // The label counts questions not yet answered; all 4 are still open at the start.
        assertEquals("4", text(R.id.questionsLabel));
    }

    @Test
    public void handbookDialogShowsSizeAndPlayLinksOpenAtOnce() throws Exception {
        open();
        pick(0);
        TextView line1 = root.findViewById(R.id.prefaceLine1);
        Spanned text = (Spanned) line1.getText();
        // Calls the span's onClick directly, as a tap on the linked text would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(line1);
        AppRun.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the Class C to your device?", ((TextView) dialog.findViewById(R.id.handbookText)).getText().toString());
        assertEquals("2.5 MB", ((TextView) dialog.findViewById(R.id.fileSize)).getText().toString());
        // A GONE progress bar means the file size was already known when the dialog showed.
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingProgressBar).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without starting any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.downloadHandbookButton);
        // The download button opens the same dialog; OK starts a VIEW intent for the PDF.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://feeds.example/m7/handbook.pdf", view.getDataString());

        AppRun.back(activity);
        pick(1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(R.id.downloadHandbookButton);
        // For the motorcycle exam no new dialog appears: the latest dialog is still the earlier
        // one, and a Play Books link opens at once.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://play.google.com/store/books/details?id=ca_dmv_motorcycle_handbook",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Picks an exam and presses Start as soon as the preface shows, before the images are in. */
    private AlertDialog startWhileLoading(int exam) throws InterruptedException {
        ((ViewGroup) root.findViewById(R.id.examSelectionLayout)).getChildAt(exam).performClick();
        while (!shown(R.id.examPrefaceLayout)) {
            Thread.sleep(5);
            // Runs main-looper tasks one at a time until the preface shows, instead of settling
            // everything at once.
            shadowOf(getMainLooper()).runOneTask();
        }
        // Background threads get real time here while the main looper stays paused, so Start is
        // pressed before the image results are run on it.
        Thread.sleep(300);
        root.findViewById(R.id.startExamButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<Integer> iconColors(AlertDialog dialog) {
        ViewGroup icons = (ViewGroup) dialog.findViewById(R.id.preloadIconsContainer);
        List<Integer> colors = new ArrayList<>();
        // One icon per image to preload, read in the order shown.
        for (int i = 0; i < icons.getChildCount(); i++) {
            colors.add(((TextView) icons.getChildAt(i)).getCurrentTextColor());
        }
        return colors;
    }

    @Test
    public void preloadDialogWaitsForImages() throws Exception {
        open();
        AlertDialog dialog = startWhileLoading(0);
        assertTrue(dialog.isShowing());
        int red = color(R.color.answerIncorrect);
        int green = color(R.color.answerCorrect);
        // Class C shows four icons, all in the incorrect colour while nothing has loaded.
        assertEquals(Arrays.asList(red, red, red, red), iconColors(dialog));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.preloadFinishedIcon).getVisibility());

        // Settling delivers the loads: every icon turns green, the progress bar hides and the
        // finished icon shows.
        AppRun.settle();
        assertEquals(Arrays.asList(green, green, green, green), iconColors(dialog));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.preloadProgressBar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.preloadFinishedIcon).getVisibility());
        // Cancel closes the dialog and stays on the preface without starting the exam.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(shown(R.id.examPrefaceLayout));

        AppRun.back(activity);
        dialog = startWhileLoading(1);
        assertEquals(Arrays.asList(red, red, red), iconColors(dialog));
        // The motorcycle exam shows three icons; OK starts it at once without waiting, with 3
        // questions open.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(R.id.examLayout));
        assertEquals("3", text(R.id.questionsLabel));
    }

    @Test
    public void autoconfirmShowsResultAtOnce() throws Exception {
        open();
        startExam(0);
        // With auto-confirm on by default there is no confirm button.
        assertEquals(View.GONE, root.findViewById(R.id.confirmButton).getVisibility());
        showQuestion(TEXT_Q);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.moreInfoContainer).getVisibility());
        // Under auto-confirm the tap itself confirms: a toast, colours, disabled answers and the
        // more-info line all follow at once.
        AppRun.tap(answer("The larger vehicle"));

        assertEquals("Incorrect", toastText());
        assertEquals(color(R.color.answerIncorrect), answer("The vehicle that arrives first").getCurrentTextColor());
        assertFalse(answer("The vehicle on the left").isEnabled());
        assertEquals("For more about RIGHT OF WAY, see the Class C Handbook.", text(R.id.moreInfoText));
        assertTrue(shown(R.id.moreInfoContainer));
        // Worked example: 0 right of 1 answered gives 0/1 and 0.0%. The label drops from 4 to 3
        // open questions.
        assertEquals(Arrays.asList("0/1", "0.0%", "3"),
                Arrays.asList(text(R.id.scoreLabel), text(R.id.percentLabel), text(R.id.questionsLabel)));
    }

    @Test
    public void confirmButtonConfirmsTheLastChoice() throws Exception {
        autoconfirm(false);
        open();
        startExam(0);
        showQuestion(IMAGE_Q);
        assertTrue(shown(R.id.confirmButton));
        // The confirm button is shown but disabled until an answer is chosen.
        assertFalse(root.findViewById(R.id.confirmButton).isEnabled());
        AppRun.tap(answer("Slow down"));
        AppRun.tap(answer("Come to a full stop"));
        // Choosing, even twice, neither scores nor toasts while auto-confirm is off.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("0/0", text(R.id.scoreLabel));

        // Only the last choice is confirmed, here "Come to a full stop", which scores 1/1.
        tap(R.id.confirmButton);
        assertEquals("Correct!", toastText());
        assertEquals(color(R.color.answerCorrect), answer("Come to a full stop").getCurrentTextColor());
        assertEquals("For more about ROAD SIGNS, see the Class C Handbook.", text(R.id.moreInfoText));
        assertEquals(Arrays.asList("1/1", "100.0%", "3"),
                Arrays.asList(text(R.id.scoreLabel), text(R.id.percentLabel), text(R.id.questionsLabel)));
    }

    @Test
    public void imageMatchingMovesSwapsAndColoursDescriptions() throws Exception {
        autoconfirm(false);
        open();
        startExam(0);
        showQuestion(MATCH_Q);
        // The slot merge.png starts in, which takes back whatever image merge.png displaces.
        View mergeHome = (View) image("merge.png").getParent();

        drop("yield.png", target("no_uturn.png"));
        assertEquals(target("no_uturn.png"), image("yield.png").getParent());
        // Dropping onto a filled slot swaps: merge.png takes the slot and yield.png goes back to
        // merge.png's starting slot.
        drop("merge.png", target("no_uturn.png"));
        assertEquals(target("no_uturn.png"), image("merge.png").getParent());
        assertEquals(mergeHome, image("yield.png").getParent());
        drop("yield.png", target("yield.png"));
        // Confirm stays disabled while the merge.png target is still empty.
        assertFalse(root.findViewById(R.id.confirmButton).isEnabled());
        drop("no_uturn.png", target("merge.png"));
        // With all three targets filled, confirm is enabled.
        assertTrue(root.findViewById(R.id.confirmButton).isEnabled());

        tap(R.id.confirmButton);
        // Only yield.png sits on its own target, so the match as a whole is incorrect. Each
        // description then takes the correct or incorrect colour of its own pair.
        assertEquals("Incorrect", toastText());
        TextView yield = root.findViewWithTag(IMG + "yield.pngtextViewHomeTag");
        TextView merge = root.findViewWithTag(IMG + "merge.pngtextViewHomeTag");
        assertTrue(yield.isShown());
        assertEquals(color(R.color.answerCorrect), yield.getCurrentTextColor());
        assertEquals(color(R.color.answerIncorrect), merge.getCurrentTextColor());
        assertEquals("0/1", text(R.id.scoreLabel));
    }

    @Test
    public void nextSkipsThenResultsAndShare() throws Exception {
        open();
        startExam(0);
        // Next with no answer moves on without counting, so the label still shows 4.
        String skipped = text(R.id.questionText);
        tap(R.id.nextQuestionButton);
        assertFalse(skipped.equals(text(R.id.questionText)));
        assertEquals("4", text(R.id.questionsLabel));

        for (int i = 0; i < 4; i++) {
            String question = text(R.id.questionText);
            if (question.equals(MATCH_Q)) {
                // Each sign dropped on its own target matches the question fully.
                for (String sign : new String[] {"yield.png", "no_uturn.png", "merge.png"}) {
                    drop(sign, target(sign));
                }
            } else {
                // "35 mph" is the one wrong choice, so the speed-limit question scores 0.
                AppRun.tap(answer(question.equals(TEXT_Q) ? "The vehicle that arrives first"
                        : question.equals(IMAGE_Q) ? "Come to a full stop" : "35 mph"));
            }
            // The open count falls by one per answer: 3, 2, 1, 0.
            assertEquals(3 - i + "", text(R.id.questionsLabel));
            tap(R.id.nextQuestionButton);
        }
        // Next after the last question shows the results.
        assertTrue(shown(R.id.resultsLayout));
        assertFalse(shown(R.id.examLayout));
        TableLayout rows = tables(root.findViewById(R.id.overviewAccordion));
        // Rows are compared as a set, so their order does not matter.
        HashSet<List<String>> got = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            got.add(AppRun.visibleTexts(rows.getChildAt(i)));
        }
        // Road Signs counts both the image question and the matching one: 3 right of 4 gives 75%.
        assertEquals(new HashSet<>(Arrays.asList(
                Arrays.asList("Right of Way", "1", "0", "1", "100%"),
                Arrays.asList("Speed Limits", "0", "1", "1", "0%"),
                Arrays.asList("Road Signs", "2", "0", "2", "100%"),
                Arrays.asList("Total", "3", "1", "4", "75%"))), got);

        tap(R.id.shareButton);
        // The started intent is a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("CA DMV Class C Practice Written Exam", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just got 3 out of 4 on the CA DMV Class C Practice Written Exam!"));
    }

    @Test
    public void backLeavesPrefaceAndAsksBeforeLeavingAnExam() throws Exception {
        open();
        pick(1);
        // Back from the preface returns to the list without asking.
        AppRun.back(activity);
        assertTrue(shown(R.id.examSelectionLayout));
        assertFalse(shown(R.id.examPrefaceLayout));

        startExam(1);
        AppRun.back(activity);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the practice exam?", shadowOf(leave).getTitle().toString());
        // Cancel keeps the exam; OK on a second Back returns to the preface.
        click(leave, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(R.id.examLayout));
        AppRun.back(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(R.id.examPrefaceLayout));
        assertFalse(shown(R.id.examLayout));
    }

    @Test
    public void menuItemAndSettingsShareTheAutoconfirmPreference() throws Exception {
        open();
        startExam(0);
        android.view.Menu menu = activity.getToolbar().getMenu();
        android.view.MenuItem item = menu.getItem(0);
        assertEquals("Auto-confirm answers", item.getTitle().toString());
        assertTrue(item.isChecked());
        // Toggling the menu item writes false under the key that the auto-confirm helper and
        // Settings also use, and shows the confirm button.
        menu.performIdentifierAction(item.getItemId(), 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_exam_autoconfirm", true));
        assertTrue(shown(R.id.confirmButton));

        AppRun.tapDrawerRow(activity, 7);
        FragmentPreferences settings = (FragmentPreferences) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentPreferences).findFirst().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("pref_exam_autoconfirm");
        assertFalse(box.isChecked());
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Row 0 of the settings list is the auto-confirm checkbox; clicking it writes true.
        list.performItemClick(null, 0, 0);
        AppRun.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_exam_autoconfirm", false));

        AppRun.tapDrawerRow(activity, 3);
        AppRun.animate();
        // Back on the exam screen, both the hidden confirm button and the checked menu item follow
        // the stored value.
        assertEquals(View.GONE, root.findViewById(R.id.confirmButton).getVisibility());
        assertTrue(activity.getToolbar().getMenu().getItem(0).isChecked());
    }

    @Test
    public void examInProgressSurvivesRecreation() throws Exception {
        open();
        startExam(0);
        showQuestion(TEXT_Q);
        AppRun.tap(answer("The vehicle that arrives first"));
        tap(R.id.nextQuestionButton);
        HashSet<String> onScreen = new HashSet<>(AppRun.texts(root, R.id.questionLayout));

        // the saved state goes through a Parcel, as when the system stops and restores the app
        Bundle saved = new Bundle();
        // Saves the state and destroys the activity, as the system does before killing the app.
        controller.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first byte that was written.
        parcel.setDataPosition(0);
        // Rebuilding from the parcelled Bundle means the exam state must survive being written to
        // and read back from a Parcel.
        activity = Robolectric.buildActivity(MainActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        AppRun.animate();
        // The recreated activity has a new fragment and view, so root is looked up again.
        findRoot();
        assertTrue(shown(R.id.examLayout));
        assertEquals(onScreen, new HashSet<>(AppRun.texts(root, R.id.questionLayout)));
        assertEquals(Arrays.asList("1/1", "100.0%", "3"),
                Arrays.asList(text(R.id.scoreLabel), text(R.id.percentLabel), text(R.id.questionsLabel)));

        // leaving the restored exam and starting again gives a new attempt at the same exam
        AppRun.back(activity);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        tap(R.id.startExamButton);
        // Leaving and starting again resets the score to 0/0 with all 4 questions open.
        assertEquals(Arrays.asList("0/0", "4"), Arrays.asList(text(R.id.scoreLabel), text(R.id.questionsLabel)));
    }

    @Test
    public void scoreCountsConfirmedAnswersOnly() throws Exception {
        PracticeExam exam = new PracticeExam(new JSONObject("{\"questions\": ["
                + "{\"type\": \"text\", \"answers\": [{\"text\": \"a\", \"correct\": true}]},"
                + "{\"type\": \"image\", \"url\": \"x.png\", \"answers\": [{\"text\": \"a\", \"correct\": true}]},"
                + "{\"type\": \"image_matching\", \"items\": []}]}"));
        List<PracticeExamBaseQuestion> q = exam.getQuestions();
        assertEquals(0.0, exam.getScore(), 0);
        // A temporary result is not confirmed, so question 0 counts neither as answered nor as
        // correct.
        q.get(0).setTempCorrect(true);
        q.get(1).setCorrect(true);
        q.get(2).setCorrect(false);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(exam.getCorrectCount(), exam.getAnsweredCount(), exam.getQuestionCount()));
        // Score is correct over answered, 1 of 2 = 0.5, not over the 3 questions. The exam is not
        // completed while one question is unconfirmed.
        assertEquals(0.5, exam.getScore(), 0);
        assertFalse(exam.getCompleted());
        // Only the image question's URL is listed; the matching question has no items.
        assertEquals(Arrays.asList("x.png"), Arrays.asList(exam.getImageUrls()));
    }
}
