/*
 * Runs the practice written exam screen. It downloads a list of exams, then one exam's JSON, and
 * moves the user through four stacked layouts (selection, preface, exam and results), sliding one
 * in while any visible other slides out. The chosen exam's JSON and link item feed a PracticeExam
 * object that holds questions and answers. The score labels, results table and share message are
 * all read back from that object. overrideBackButtonState records where the back key leads and is
 * saved with the exam, so a recreated fragment can rebuild the exam screen. Image preloading
 * starts when the preface opens, and the start button waits on it through a dialog.
 */
package gov.ca.dmv.exams;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.async.GetFileSizeTask;
import gov.ca.dmv.async.PreloadImagesStatus;
import gov.ca.dmv.async.PreloadImagesTask;
import gov.ca.dmv.design.AccordionView;
import gov.ca.dmv.design.IconTextView;
import gov.ca.dmv.helper.NumberConverter;
import gov.ca.dmv.helper.ProgressBarHelper;
import gov.ca.dmv.helper.Typefaces;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the four layout fields plus examLinkItem, examJSON and practiceExam; only
 * those three and the back state are written to and read from the saved instance state.
 */
public class FragmentPracticeExams extends BaseFragment implements IFragmentPracticeExams {
    public final static String FRAGMENT_TAG = "FRAGMENT_TAG_PRACTICEEXAMS";
    private static final String TAG = "practiceexams";

    /**
     * Wrapper around this fragment handed to the PracticeExam objects that run an exam: the one
     * built in showExam and the one rebuilt in onActivityCreated.
     */
    private final FragmentPracticeExamsProxy selfProxy = new FragmentPracticeExamsProxy(this);
    /**
     * Back-key targets. DEFAULT leaves back unhandled on the selection list, SELECTION returns
     * from the preface to the list, and PREFACE asks for confirmation before returning from the
     * exam or results to the preface.
     */
    private final static int BACKSTATE_TO_DEFAULT = 0;
    private final static int BACKSTATE_TO_SELECTION = 1;
    private final static int BACKSTATE_TO_PREFACE = 2;
    private int overrideBackButtonState = BACKSTATE_TO_DEFAULT;
    /**
     * Pulses the next-question button text after an answer is confirmed; confirmAnswer and
     * onResume start it, and nextQuestion and onPause end it.
     */
    private ValueAnimator nextQuestionAnimator;

    /**
     * Same object as FragmentPracticeExams.this; the exam download callback assigns examJSON and
     * examLinkItem through it.
     */
    private final FragmentPracticeExams self = this;

    private ScrollView prefaceLayout;
    private RelativeLayout examLayout;
    private RelativeLayout resultsLayout;
    private TextView moreInfoTextView;
    private ViewGroup moreInfoContainer;
    private Button confirmButton;
    private Button nextQuestionButton;

    private LinearLayout selectionLayout;
    private PracticeExamLinkItem examLinkItem;
    /**
     * The "practiceexam" object of the chosen exam; each PracticeExam is built from it, so it must
     * be set before showPreface or showExam runs.
     */
    private JSONObject examJSON;
    /**
     * Null until showExam builds it; showPreface and the back-to-selection path reset it to null,
     * so the next start begins a fresh exam.
     */
    private PracticeExam practiceExam;
    /**
     * At most one preload is tracked here; opening a new preface or pressing Continue in the
     * preload dialog cancels the previous one.
     */
    private AsyncTask<String[], Integer, boolean[]> preloadImagesTask;

    public FragmentPracticeExams() {
        // Title and tag are fixed at construction, before any view is inflated.
        setDisplayTitle(R.string.practiceexams);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires listeners; content is filled in later by loadSelectList or
        // the restore path in onActivityCreated, once getView() returns this root.
        View rootView = inflater.inflate(R.layout.fragment_practiceexams, container, false);

        selectionLayout = (LinearLayout)rootView.findViewById(R.id.examSelectionLayout);
        prefaceLayout = (ScrollView)rootView.findViewById(R.id.examPrefaceLayout);
        examLayout = (RelativeLayout)rootView.findViewById(R.id.examLayout);
        resultsLayout = (RelativeLayout)rootView.findViewById(R.id.resultsLayout);
        moreInfoContainer = (ViewGroup)rootView.findViewById(R.id.moreInfoContainer);
        moreInfoTextView = (TextView)rootView.findViewById(R.id.moreInfoText);

        // The confirm button is visible only while autoconfirm is off, see setAutoconfirm; its
        // visibility doubles as the stored autoconfirm state.
        confirmButton = (Button) examLayout.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 confirmAnswer();
                                             }
                                         });

        nextQuestionButton = (Button) examLayout.findViewById(R.id.nextQuestionButton);
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });

        // Five evenly spaced color stops (primary, primary, accent, primary, primary) make the
        // text hold its normal color through the first quarter of each cycle's progress. It blends
        // to the accent color by the midpoint, returns by three quarters and holds again; RESTART
        // and INFINITE repeat this until end() is called.
        nextQuestionAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                ContextCompat.getColor(context, R.color.textColorPrimary),
                ContextCompat.getColor(context, R.color.textColorPrimary),
                ContextCompat.getColor(context, R.color.colorAccent),
                ContextCompat.getColor(context, R.color.textColorPrimary),
                ContextCompat.getColor(context, R.color.textColorPrimary));
        nextQuestionAnimator.setDuration(4000);
        nextQuestionAnimator.setRepeatCount(ValueAnimator.INFINITE);
        nextQuestionAnimator.setRepeatMode(ValueAnimator.RESTART);
        nextQuestionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame pushes the interpolated ARGB value into the button text; the cast
                // works because ArgbEvaluator yields an Integer color.
                nextQuestionButton.setTextColor((int) animation.getAnimatedValue());
            }

        });

        // After the share section expands, the results ScrollView scrolls to its bottom so the
        // share fields come into view. The ScrollView must be the results layout's first child,
        // and post runs the scroll later on the UI thread rather than inside the expand callback.
        AccordionView shareAccordion = (AccordionView)resultsLayout.findViewById(R.id.shareAccordion);
        shareAccordion.setOnAfterExpand(new AccordionView.AccordionListener() {
            @Override
            public void run() {
                final ScrollView scrollView = (ScrollView) resultsLayout.getChildAt(0);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        Button shareButton = (Button)resultsLayout.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing reads the two editable fields at tap time, so edits the user made are
                // sent.
                shareResults();
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each piece is restored only if its key is present, so a fragment that never opened an
        // exam restores just the back state.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("examLinkItem_title")) {
                examLinkItem = new PracticeExamLinkItem();
                examLinkItem.restoreInstanceState(savedInstanceState);
            }
            if (savedInstanceState.containsKey("questions")) {
                // A restored PracticeExam keeps its progress, and showExam reuses it because the
                // field is no longer null.
                practiceExam = new PracticeExam(context, selfProxy);
                practiceExam.restoreInstanceState(savedInstanceState);
            }
            if (savedInstanceState.containsKey("examJSON")) {
                // A parse failure only logs and leaves examJSON null.
                try { examJSON = new JSONObject(savedInstanceState.getString("examJSON")); }
                catch (JSONException e) { Log.d(TAG, e.toString()); }
            }
            // getInt returns 0, which equals BACKSTATE_TO_DEFAULT, if the key is absent.
            overrideBackButtonState = savedInstanceState.getInt("overrideBackButtonState");
            Log.d(TAG, "overrideBackButtonState = " + overrideBackButtonState);
            // Only the exam screen (or its results) is rebuilt from the saved state. A saved
            // preface falls back to the selection list.
            if (overrideBackButtonState == BACKSTATE_TO_PREFACE)
            {
                showExam(true);
            }
            else
            { loadSelectList(getView(), true); }
        }
        else
        { loadSelectList(getView(), true); }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The back state is always written; link item, exam and JSON only when they exist, which
        // is why onActivityCreated tests each key before reading.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState started");
        outState.putInt("overrideBackButtonState", overrideBackButtonState);
        if(examLinkItem!=null)
        { examLinkItem.saveInstanceState(outState); }
        if(practiceExam!=null)
        { practiceExam.saveInstanceState(outState); }
        if(examJSON!=null)
        { outState.putString("examJSON", examJSON.toString()); }
        Log.d(TAG, "onSaveInstanceState finished");
    }

    @Override
    protected void updateMenuOptions() {
        // The menu is rebuilt from scratch each time, with one checkable autoconfirm item whose
        // starting state comes from the default shared preferences, true when unset.
        menu.clear();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor spEditor = sp.edit();
        boolean pref_autoconfirm = sp.getBoolean(getString(R.string.pref_exam_autoconfirm_key), true);

        MenuItem autoconfirmItem = menu.add(R.string.autoconfirm);
        autoconfirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        autoconfirmItem.setCheckable(true);
        autoconfirmItem.setChecked(pref_autoconfirm);
        autoconfirmItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A checkable menu item does not flip its own check mark, so it is toggled here.
                // The new value is applied to the confirm button at once and committed
                // synchronously, so the next nextQuestion call reads the same setting.
                item.setChecked(!item.isChecked());
                boolean checked = item.isChecked();
                setAutoconfirm(checked);
                spEditor.putBoolean(getString(R.string.pref_exam_autoconfirm_key), checked);
                spEditor.commit();
                return true;
            }
        });

        // Applies the stored setting to the confirm button on every menu rebuild, keeping button
        // and check mark in step.
        setAutoconfirm(pref_autoconfirm);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(nextQuestionAnimator!=null)
        {
            // end() jumps to the last keyframe, the primary text color, and stops the infinite
            // repeat while the fragment is paused.
            if(nextQuestionAnimator.isRunning())
            { nextQuestionAnimator.end(); }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pulse restarts only when the current question is already answered, the state
        // confirmAnswer leaves it in; the null checks cover the time before any exam exists.
        if(nextQuestionAnimator!=null && practiceExam!= null && practiceExam.getCurrentQuestion() != null && practiceExam.getCurrentQuestion().getAnswered())
        { nextQuestionAnimator.start(); }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);

        // Becoming visible retries the list load only while no load has succeeded; loadSelectList
        // sets initialActionPerformed on its success path.
        if (!hidden) {
            if(!FragmentPracticeExams.this.initialActionPerformed) {
                loadSelectList(getView(), true);
            }
        }
    }

    private void loadSelectList(final View rootView, final boolean animateRightToLeft) {
        // Fetches the exam list JSON from the practiceexams_urls string with a one-day cache,
        // turns each "items" entry into a PracticeExamLinkItem for the current language, then
        // fills and slides in the selection layout.
        ProgressBarHelper.getInstance(context).showLoading(rootView);

        // One day converted to minutes is the cache lifetime handed to the download task.
        int cacheTimeInMinutes = NumberConverter.value(1).from(NumberConverter.Metric.DAYS).to(NumberConverter.Metric.MINUTES);
        DownloadCacheJSONTask download = new DownloadCacheJSONTask(context, cacheTimeInMinutes, new DownloadCacheJSONTask.TaskListener() {
            @Override
            public void onFinished(JSONObject json, int resultStatus) {
                try {
                if (json != null) {
                        // A missing "items" array or a malformed entry throws JSONException, which
                        // skips showing the list and leaves initialActionPerformed false.
                        JSONArray items = json.getJSONArray("items");
                        List<PracticeExamLinkItem> examLinkItems = new ArrayList<>();
                        String lang = getLanguage();

                        for (int i = 0; i < items.length(); i++) {
                            examLinkItems.add(new PracticeExamLinkItem(items.getJSONObject(i), lang));
                        }

                        populateSelectList(examLinkItems);
                        showSelection(animateRightToLeft);
                        initialActionPerformed = true;
                    }
                    else
                    {
                        Log.d(TAG, "json is null");
                        // On a null result a snackbar offers a retry that calls this method again
                        // with the same view and direction; retries can repeat as often as the
                        // user taps.
                        displaySnackbar(R.string.json_failload_network, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideSnackbar();
                                ProgressBarHelper.getInstance(context).showLoading(rootView);
                                loadSelectList(rootView, animateRightToLeft);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
                // The spinner is hidden in both branches and after a JSONException; showing the
                // screen again loads the list again until one load succeeds.
                ProgressBarHelper.getInstance(context).hideLoading(getView());
            }
        });
        // Running on the thread pool executor keeps this download from queuing behind AsyncTasks
        // on the default serial executor.
        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.practiceexams_urls));
    }

    private void populateSelectList(List<PracticeExamLinkItem> examLinkItems) {
        // Every existing row is removed first, so filling the list again after a reload does not
        // duplicate entries.
        selectionLayout.removeAllViewsInLayout();
        LayoutInflater inflater = LayoutInflater.from(context);

        for(int i=0; i<examLinkItems.size(); i++) {

            final PracticeExamLinkItem examLinkItem = examLinkItems.get(i);
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.view_listitem_generic_left, null);

            TextView titletv = (TextView) row.findViewById(R.id.item_title);
            titletv.setText(examLinkItem.getTitle());

            TextView subtitletv = (TextView) row.findViewById(R.id.item_subtitle);
            subtitletv.setText(examLinkItem.getSubtitle());

            TextView icon = (TextView) row.findViewById(R.id.item_icon);
            icon.setTypeface(Typefaces.getFontAwesome(context));
            icon.setText(examLinkItem.getFaicon());
            // parseColor throws IllegalArgumentException on a string it cannot read, so each
            // item's icon color must be a valid color string such as "#RRGGBB".
            icon.setTextColor(Color.parseColor(examLinkItem.getFaiconColor()));

            // Each listener captures its own final examLinkItem, so a tap loads the exam of that
            // row.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadExam(examLinkItem);
                }
            });

            selectionLayout.addView(row);
        }
    }

    public void loadExam(final PracticeExamLinkItem examLinkItem){
        // Downloads the chosen exam's JSON with the same one-day cache; failures only log, and the
        // user stays on the selection list.
        ProgressBarHelper.getInstance(context).showLoading(FragmentPracticeExams.this.getView());
        int cacheTimeInMinutes = NumberConverter.value(1).from(NumberConverter.Metric.DAYS).to(NumberConverter.Metric.MINUTES);
        DownloadCacheJSONTask download = new DownloadCacheJSONTask(context, cacheTimeInMinutes, new DownloadCacheJSONTask.TaskListener() {
            @Override
            public void onFinished(JSONObject jsonObject, int resultStatus) {
                // Both the status and a non-null object are required; either failing is logged
                // with its own message.
                if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
                    if (jsonObject != null) {
                        try {
                            // Both fields are assigned, and the preface shown, only once the
                            // "practiceexam" object is found; without it the previous exam stays.
                            self.examJSON = jsonObject.getJSONObject("practiceexam");
                            self.examLinkItem = examLinkItem;
                            showPreface(true);

                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                    else
                    {
                       Log.d(TAG, "COULD NOT LOAD EXAM. exam == null");
                    }
                }
                else
                {
                    Log.d(TAG, "COULD NOT LOAD EXAM. result = " + DownloadCacheJSONTask.getResultString(resultStatus));
                }
                // The spinner is hidden on every path, success or failure.
                ProgressBarHelper.getInstance(context).hideLoading(FragmentPracticeExams.this.getView());
            }
        });
        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, examLinkItem.getUrl());
    }

    private void showSelection(final boolean animateRightToLeft) {
        // The selection list is the only screen where getOverrideBackButton returns false, because
        // the state is reset to DEFAULT here.
        hideOtherLayouts(selectionLayout, animateRightToLeft);

        //reset button callback parameters
        overrideBackButtonState = BACKSTATE_TO_DEFAULT;

        animateLayout(selectionLayout, true, animateRightToLeft);
    }

    /**
     * Builds the preface from examLinkItem and examJSON, which must already be set. It starts
     * preloading the exam's images and wires the start and handbook buttons before sliding the
     * preface in.
     */
    private void showPreface(final boolean animateRightToLeft) {

        overrideBackButtonState = BACKSTATE_TO_SELECTION;
        // Dropping the exam makes the next showExam build a new PracticeExam, so returning here
        // through the exit dialog discards the answers given so far.
        practiceExam = null;

        //Preface page
        TextView prefaceTitle = (TextView) prefaceLayout.findViewById(R.id.prefaceTitle);
        TextView prefaceSubtitle = (TextView) prefaceLayout.findViewById(R.id.prefaceSubtitle);

        prefaceTitle.setText(examLinkItem.getTitle());
        prefaceSubtitle.setText(examLinkItem.getSubtitle());


        // The linked name is the item's preface word when present; otherwise it is the title, a
        // space and the localized handbook string.
        String handbookNameText = "";
        if(examLinkItem.getPrefaceWord()!=null)
        { handbookNameText = examLinkItem.getPrefaceWord(); }
        else
        { handbookNameText = examLinkItem.getTitle() + " " + getString(R.string.handbook); }

        String text = String.format(getString(R.string.preface_line_1_format), handbookNameText);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(text);
        // The clickable span covers the first occurrence of the name in the formatted line; a
        // 15-character name found at index 10 spans 10 to 25. The format string must insert the
        // name, or indexOf returns -1 and gives no valid span start.
        int start = text.indexOf(handbookNameText);
        int end = start + handbookNameText.length();
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleHandbookUrl(examLinkItem);
            }
        };

        sb.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        TextView prefaceLine1TV = (TextView) prefaceLayout.findViewById(R.id.prefaceLine1);
        prefaceLine1TV.setLinkTextColor(ContextCompat.getColor(context, R.color.linkColor));
        prefaceLine1TV.setText(sb, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the name
        // would be styled but not clickable.
        prefaceLine1TV.setMovementMethod(LinkMovementMethod.getInstance());

        TextView prefaceLine2TV = (TextView) prefaceLayout.findViewById(R.id.prefaceLine2);
        prefaceLine2TV.setText(R.string.preface_line_2);

        TextView prefaceLine3TV = (TextView) prefaceLayout.findViewById(R.id.prefaceLine3);
        prefaceLine3TV.setText(R.string.preface_line_3);

        TextView prefaceLine4TV = (TextView) prefaceLayout.findViewById(R.id.prefaceLine4);
        prefaceLine4TV.setText(R.string.preface_line_4);


        // The preload dialog is built once per preface and shown only by beforeShowExam. Continue
        // cancels any preload still running and starts the exam anyway; Cancel just closes the
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.
                setTitle(R.string.preloading_images)
                .setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (preloadImagesTask != null) {
                            preloadImagesTask.cancel(true);
                        }
                        showExam(true);
                }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }})
                .setCancelable(true)
                .setView(R.layout.dialog_preload_exam_images);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        //cache exam images
        final String[] examImageUrls =(new PracticeExam(examJSON)).getImageUrls();
        final int examImageUrlsLength = examImageUrls.length;
        // This status object is shared by the preload task, its progress listener and the start
        // button; its finished and count values decide whether the dialog appears.
        final PreloadImagesStatus preloadImagesStatus = new PreloadImagesStatus();
        // A preload from an earlier preface is cancelled before a new one starts, so two tasks
        // never report into the same dialog.
        if(preloadImagesTask != null) { preloadImagesTask.cancel(true); }
        if (examImageUrls != null && examImageUrls.length > 0) {
            preloadImagesTask = new PreloadImagesTask(context,preloadImagesStatus, new PreloadImagesTask.ProgressListener() {
                @Override
                public void onProgressUpdate(int index, int elapsedSeconds) {
                    // EMPTY_PARAM means "no finished image" in this callback. In that case only the
                    // elapsed time is reported.
                    if(index != PreloadImagesTask.EMPTY_PARAM) {
                        Log.d(TAG, "preload finished #" + (index + 1) + " of " + examImageUrlsLength);
                        ViewGroup preloadIconsContainer = (ViewGroup) alertDialog.findViewById((R.id.preloadIconsContainer));
                        if(preloadIconsContainer!=null) {
                            // The icon for the image just finished sits at index finished minus
                            // one: with 5 images and 3 finished, child 2 turns the correct color.
                            // Icons exist only after beforeShowExam has shown the dialog, hence
                            // the null checks.
                            TextView tv = (TextView) preloadIconsContainer.getChildAt(preloadImagesStatus.getFinished() - 1);
                            if(tv!=null)
                            { tv.setTextColor(ContextCompat.getColor(context, R.color.answerCorrect)); }
                        }
                        // When the last image finishes, the spinner is hidden and the finished
                        // icon shown, but the dialog stays open until the user presses Continue.
                        if(preloadImagesStatus.getFinished() == preloadImagesStatus.getCount()){
                            final ProgressBar progressBar = (ProgressBar) alertDialog.findViewById(R.id.preloadProgressBar);
                            if(progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            final TextView finishedIcon = (TextView) alertDialog.findViewById(R.id.preloadFinishedIcon);
                            if(finishedIcon != null){
                                finishedIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (elapsedSeconds != PreloadImagesTask.EMPTY_PARAM)
                    { Log.d(TAG, "Seconds running = " + elapsedSeconds); }
                }
            }, new PreloadImagesTask.TaskListener() {
                @Override
                public void onFinished(boolean[] results) {
                    Log.d(TAG, "ALL IMAGES FINISHED LOADING");
                }
            });
            // Each URL is passed as one element of the task's varargs array, in the order
            // getImageUrls returned them.
            preloadImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, examImageUrls);
        }


        Button startButton = (Button) prefaceLayout.findViewById(R.id.startExamButton);
        // Start goes through beforeShowExam, so the dialog can hold the user back while images are
        // still loading.
        String startButtonText = String.format(getString(R.string.start_exam_format), examLinkItem.getExamButtonString());
        startButton.setText(startButtonText);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeShowExam(alertDialog, preloadImagesStatus);
            }
        });

        String title;
        // The handbook button uses the handbook button string when present, else the plain title.
        if(examLinkItem.getHandbookButtonString()!=null)
        { title = examLinkItem.getHandbookButtonString(); }
        else
        { title = examLinkItem.getTitle(); }

        Button handbookButton = (Button) prefaceLayout.findViewById(R.id.downloadHandbookButton);
        String handbookButtonText = String.format(getString(R.string.download_handbook_format), title);
        handbookButton.setText(handbookButtonText);
        handbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHandbookUrl(examLinkItem);
            }
        });

        // Visible layouts slide out in the same direction the preface slides in.
        hideOtherLayouts(prefaceLayout, animateRightToLeft);

        animateLayout(prefaceLayout, true, animateRightToLeft);
    }

    //need to check preloading. If complete (use status object) go right to showExam
    private void beforeShowExam(AlertDialog dialog, PreloadImagesStatus status) {
        // The dialog opens only while images are still pending. With no image URLs no preload runs
        // and the count stays 0, so the exam starts directly.
        if(status.getFinished()<status.getCount()) {
            // Each opening rebuilds one cog icon per image: correct color for the first finished
            // count and incorrect color for the rest. With 4 images and 1 finished, icon 0 is
            // correct and icons 1 to 3 are incorrect, and later progress callbacks recolor them.
            dialog.show();
            ViewGroup group = (ViewGroup) dialog.findViewById(R.id.contentBody);
            TextView preloadTV = (TextView) dialog.findViewById(R.id.preloadText);
            ViewGroup preloadIconsContainer = (ViewGroup) dialog.findViewById((R.id.preloadIconsContainer));
            ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.preloadProgressBar);

            preloadTV.setText("Practice exams have images that should be downloaded before starting.");
            preloadIconsContainer.removeAllViewsInLayout();

            for(int i=0; i<status.getCount(); i++)
            {
                IconTextView icon = new IconTextView(context);
                icon.setText(R.string.icon_cog);
                if(i<status.getFinished())
                { icon.setTextColor(ContextCompat.getColor(context, R.color.answerCorrect)); }
                else
                { icon.setTextColor(ContextCompat.getColor(context, R.color.answerIncorrect)); }
                preloadIconsContainer.addView(icon);
            }
        }
        else{
            showExam(true);
        }
    }
    /**
     * Resets the question area and shows the next unanswered question. It creates a PracticeExam
     * only when none exists, so a restored exam continues where it stopped.
     */
    private void showExam(final boolean animateRightToLeft) {

        hideOtherLayouts(examLayout, animateRightToLeft);

        //reset button callback parameters
        overrideBackButtonState = BACKSTATE_TO_PREFACE;

        //reset activity accordingly
        LinearLayout questionLayout = (LinearLayout) examLayout.findViewById(R.id.questionLayout);
        // Views of the previously rendered question are removed before nextQuestion renders the
        // next one.
        questionLayout.removeAllViewsInLayout();

        //create exam
        if(practiceExam==null) { practiceExam = new PracticeExam(examJSON, context, selfProxy); }
        // Stats are refreshed before the first question is drawn so the labels match the exam
        // immediately, including a restored one.
        updateStats();

        //render questions
        nextQuestion();

        // For a completed exam nextQuestion has already switched to the results layout, so the
        // exam layout is not slid in on top of it.
        if(!practiceExam.getCompleted()) {
            animateLayout(examLayout, true, animateRightToLeft);
        }
    }

    /**
     * Builds the results table, one row per category in order of first appearance plus a totals
     * row, then fills the editable share subject and message.
     */
    private void showResults(final boolean animateRightToLeft){
        hideOtherLayouts(resultsLayout, animateRightToLeft);

        //reset button callback parameters
        overrideBackButtonState = BACKSTATE_TO_PREFACE;


        //Read and update Overview
        AccordionView overviewAccordion = (AccordionView) resultsLayout.findViewById(R.id.overviewAccordion);
        ViewGroup overviewBody = overviewAccordion.getBody();
        overviewBody.removeAllViewsInLayout();

        TableLayout categoryTable = new TableLayout(context);
        TableLayout.LayoutParams categoryTableLayoutParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryTable.setLayoutParams(categoryTableLayoutParams);

        List<String> categoryNames = new ArrayList<>();
        // Counts live in one map under two keys per category, its name followed by "total" or
        // "correct". For answers A right, B wrong, A wrong it holds Atotal 2, Acorrect 1, Btotal
        // 1, Bcorrect 0, and categoryNames keeps the order A, B.
        HashMap<String, Integer> categories = new HashMap<>();
        if(practiceExam!=null && practiceExam.getQuestions()!=null) {
            for (PracticeExamBaseQuestion q : practiceExam.getQuestions()) {
                if (!categoryNames.contains(q.getCategory())) {
                    categoryNames.add(q.getCategory());
                }

                String categoryTotal = q.getCategory() + "total";
                String categoryCorrect = q.getCategory() + "correct";
                int increment = q.getCorrect() ? 1 : 0;

                // Both keys are created together on a category's first question, so the correct
                // key always exists when the total key does.
                if (categories.containsKey(categoryTotal)) {
                    categories.put(categoryTotal, categories.get(categoryTotal) + 1);
                    categories.put(categoryCorrect, categories.get(categoryCorrect) + increment);
                } else {
                    categories.put(categoryTotal, 1);
                    categories.put(categoryCorrect, increment);
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i=0; i<categoryNames.size(); i++) {
            String categoryName = categoryNames.get(i);
            int total = categories.get(categoryNames.get(i) + "total");
            int correct = categories.get(categoryNames.get(i) + "correct");
            int incorrect = total - correct;
            // percent is a fraction from 0 to 1 that the row scales by 100, so 1 correct of 2
            // shows as 50%.
            double percent = ((double)correct/(double)total);

            TableRow row = addOverviewTableRow(inflater, categoryName, correct, incorrect, total, percent);
            categoryTable.addView(row);
        }

        //Add in row for totals
        int total = practiceExam.getQuestionCount();
        int correct = practiceExam.getCorrectCount();
        int incorrect = total - correct;
        double percent = ((double)correct/(double)total);

        TableRow row = addOverviewTableTotalRow(inflater, correct, incorrect, total, percent);
        categoryTable.addView(row);

        overviewBody.addView(categoryTable);


        // Populate Share Text
        String subject = "CA DMV " + examLinkItem.getTitle() + " Practice Written Exam";
        EditText shareEditTextSubject = (EditText) resultsLayout.findViewById(R.id.shareEditTextSubject);
        shareEditTextSubject.setText(subject, TextView.BufferType.EDITABLE);

        // The message quotes the overall correct and total counts, for example 30 out of 36,
        // followed by the subject.
        String message =
                "I just got " + correct + " out of " + total + " on the " + subject + "!\n" +
                "Try it using their mobile apps!\n" +
                "Android: https://play.google.com/store/apps/details?id=gov.ca.dmv\n" +
                "iOS: https://itunes.apple.com/us/app/california-dmv-now/id780829796?mt=8";
        EditText shareEditTextBody = (EditText) resultsLayout.findViewById(R.id.shareEditTextBody);
        shareEditTextBody.setText(message, TextView.BufferType.EDITABLE);

        // Results slide in while the exam layout slides out through the hideOtherLayouts call
        // above.
        animateLayout(resultsLayout, true, animateRightToLeft);
    }

    private void shareResults(){
        EditText shareEditTextSubject = (EditText) resultsLayout.findViewById(R.id.shareEditTextSubject);
        EditText shareEditTextBody = (EditText) resultsLayout.findViewById(R.id.shareEditTextBody);

        // The chooser lets the user pick the sending app; an exception while starting it is caught
        // and nothing further happens.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, shareEditTextSubject.getText().toString());
            i.putExtra(Intent.EXTRA_TEXT, shareEditTextBody.getText().toString());
            startActivity(Intent.createChooser(i, getString(R.string.share)));
        } catch(Exception e) {
        }
    }

    /**
     * Links containing "play.google." in any letter case open straight away. Any other URL first
     * shows a confirmation dialog with the file size, fetched in the background, and opens with
     * ACTION_VIEW only after the user agrees.
     */
    private void handleHandbookUrl(PracticeExamLinkItem examLinkItem) {

        Log.d(TAG, "loading handbook URL: " + examLinkItem.getHandbookUrl());
        final String handbookUrl = examLinkItem.getHandbookUrl();

        if (handbookUrl.toLowerCase().contains("play.google.")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(handbookUrl)));
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.
                    setTitle(R.string.confirm_file_download)
                    .setPositiveButton(R.string.download_file, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(handbookUrl)));
                        }})
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }})
                    .setCancelable(true)
                    .setView(R.layout.dialog_handbook_download);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            // The dialog is shown before its views are looked up, because an AlertDialog's custom
            // view is inflated only once the dialog is created and shown.
            alertDialog.show();

            ViewGroup group = (ViewGroup) alertDialog.findViewById(R.id.contentBody);

            final TextView handbookTextTV = (TextView) alertDialog.findViewById(R.id.handbookText);
            final ProgressBar progressBar = (ProgressBar) alertDialog.findViewById(R.id.loadingProgressBar);
            final TextView fileSizeTV = (TextView) alertDialog.findViewById(R.id.fileSize);

            //Populate name into handbook text
            String handbookNameText = "";
            // The name falls back to the title when no handbook button string is set, matching the
            // preface's download button.
            if(examLinkItem.getHandbookButtonString()!=null)
                { handbookNameText = examLinkItem.getHandbookButtonString(); }
            else
                { handbookNameText = examLinkItem.getTitle(); }
            String text = String.format(getString(R.string.dialog_download_handbook_format), handbookNameText);
            handbookTextTV.setText(text);

            //Read and update file size
            int cacheTimeInMinutes = NumberConverter.value(1).from(NumberConverter.Metric.DAYS).to(NumberConverter.Metric.MINUTES);
            GetFileSizeTask download = new GetFileSizeTask(context, cacheTimeInMinutes, new DownloadCacheJSONTask.TaskListener() {
                @Override
                public void onFinished(JSONObject jsonObject, int resultStatus) {
                    if (GetFileSizeTask.isSuccessResult(resultStatus)) {
                        try {
                            String fileSizeString = jsonObject.getString("filesize");
                            long fileSize = Long.parseLong(fileSizeString);
                            // The "filesize" value is read as bytes and divided by 1024 twice;
                            // 3670016 becomes 3.5, shown as "3.5 MB" by the one-decimal pattern.
                            double fileSizeInMB = fileSize / 1024.0 / 1024.0;

                            DecimalFormat df = new DecimalFormat("###0.0");
                            String fileSizeInMBString = df.format(fileSizeInMB);
                            fileSizeTV.setText(fileSizeInMBString + " MB");

                            fileSizeTV.setTypeface(fileSizeTV.getTypeface(), Typeface.BOLD);

                            // The spinner is hidden only after a size is displayed; on a failed or
                            // unparsable result it keeps spinning beside the buttons.
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            Log.d(TAG, e.toString());
                        }
                    } else {
                        Log.d(TAG, "Unsuccessful getfilesizetask result = " + resultStatus);
                    }
                }
            });
            // The size lookup runs in parallel with any other task on the pool and does not block
            // the dialog's buttons.
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, handbookUrl);
        }
    }

    @Override
    public void confirmAnswer(){

        // Confirm is disabled first; nextQuestion keeps it disabled when the next question is
        // rendered.
        setConfirmButtonEnabled(false);
        PracticeExamBaseQuestion currentQuestion = practiceExam.getCurrentQuestion();

        if(currentQuestion != null){

            // The pending result from getTempCorrect becomes the question's recorded result, which
            // the counts and the results table read.
            boolean isCorrect = currentQuestion.getTempCorrect();
            currentQuestion.setCorrect(isCorrect);

            LinearLayout questionLayout = (LinearLayout) examLayout.findViewById(R.id.questionLayout);
            currentQuestion.renderAnswered(questionLayout);

            //deliver confirmation feedback
            final Toast resultToast = new Toast(context);
            int toastLayoutId = (currentQuestion.getCorrect())? R.layout.exams_toast_correct : R.layout.exams_toast_incorrect;
            final View toastView = LayoutInflater.from(context).inflate(toastLayoutId, null);
            resultToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,0);
            resultToast.setView(toastView);
            resultToast.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    resultToast.cancel();
                }
            }, getResources().getInteger(R.integer.exam_toast_delay));

            String handbook = getString(R.string.handbook);
            String handbookSuffix = "";
            // The handbook word is appended only when the title lacks it, so a title already
            // containing it does not get it twice.
            if(!examLinkItem.getTitle().contains(handbook))
            { handbookSuffix += " " + handbook; }
            String handbookNameText = examLinkItem.getTitle() + handbookSuffix;
            String moreInfoText = String.format(getString(R.string.more_info_format), currentQuestion.getCategory().toUpperCase(), handbookNameText);
            moreInfoTextView.setText(moreInfoText);
            moreInfoContainer.setVisibility(View.VISIBLE);

            final ScrollView questionScrollView = (ScrollView) examLayout.findViewById(R.id.questionScrollView);
            // The question view is scrolled down by its own visible height, moving the content
            // toward the feedback below the answers.
            questionScrollView.setScrollY(questionScrollView.getHeight());

            nextQuestionAnimator.start();
        }
        // Stats refresh even without a current question, keeping the labels in line with the
        // exam's counters.
        updateStats();
    }

    /**
     * Clears the previous answer's pulse and more-info line, then renders the next question or,
     * once every question is answered, switches to results.
     */
    private void nextQuestion(){
        nextQuestionAnimator.end();
        // end() leaves the last keyframe color; setting the primary color again pins the button to
        // it.
        nextQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        moreInfoContainer.setVisibility(View.INVISIBLE);

        // With 20 questions and 20 answered, remaining is 0 and the results screen appears instead
        // of a question.
        int remaining = practiceExam.getQuestionCount() - practiceExam.getAnsweredCount();
        if(remaining > 0){

            setConfirmButtonEnabled(false);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The autoconfirm preference is read again for each question, true when unset, so a
            // menu change applies from the next question on.
            boolean autoconfirm = sp.getBoolean(getString(R.string.pref_exam_autoconfirm_key), true);
            setAutoconfirm(autoconfirm);

            LinearLayout questionLayout = (LinearLayout) examLayout.findViewById(R.id.questionLayout);
            PracticeExamBaseQuestion question = practiceExam.getNextQuestion();
            question.renderInitial(questionLayout);

            ScrollView questionScrollView = (ScrollView)examLayout.findViewById(R.id.questionScrollView);
            // Each new question starts scrolled to the top, undoing the scroll confirmAnswer made.
            questionScrollView.scrollTo(0, 0);
        }
        else{
            showResults(true);
        }
    }


    /**
     * The score label shows correct over answered, such as 7/9. The percent label shows getScore
     * times 100 with one decimal, so 0.75 reads 75.0%. The remaining count shows the questions
     * left and sets the next button's label.
     */
    private void updateStats(){
        //update score information. Also update question number.
        TextView scoreTV = (TextView) examLayout.findViewById(R.id.scoreLabel);
        scoreTV.setText(practiceExam.getCorrectCount() + "/" + practiceExam.getAnsweredCount());

        TextView percentTV = (TextView) examLayout.findViewById(R.id.percentLabel);
        DecimalFormat df = new DecimalFormat("##0.0");
        String score = df.format(practiceExam.getScore()*100.0);
        percentTV.setText(score + "%");

        TextView questionsTV = (TextView) examLayout.findViewById(R.id.questionsLabel);
        int questionsRemainingCount = practiceExam.getQuestionCount() - practiceExam.getAnsweredCount();
        String questionsRemainingString = "" + questionsRemainingCount;
        questionsTV.setText(questionsRemainingString);

        //update next question button text
        if(questionsRemainingCount < 1)
        { nextQuestionButton.setText(R.string.see_results); }
        else
        { nextQuestionButton.setText(R.string.next_question); }
    }

    /**
     * Inflates one category row. The pattern ##0.# prints at most one decimal, so 2 of 3 shows as
     * 66.7% and 1 of 2 as 50%.
     */
    private TableRow addOverviewTableRow(LayoutInflater inflater, String categoryName, int correct, int incorrect, int total, double percent)
    {
        TableRow row = (TableRow) inflater.inflate(R.layout.exams_results_row, null);

        TextView categoryNameTV = (TextView) row.findViewById(R.id.categoryName);
        categoryNameTV.setText(categoryName);

        TextView categoryCorrectTV = (TextView) row.findViewById(R.id.categoryCorrect);
        categoryCorrectTV.setText("" + correct);

        TextView categoryIncorrectTV = (TextView) row.findViewById(R.id.categoryIncorrect);
        categoryIncorrectTV.setText("" + incorrect);

        TextView categoryTotalTV = (TextView) row.findViewById(R.id.categoryTotal);
        categoryTotalTV.setText("" + total);

        TextView categoryPercentTV = (TextView) row.findViewById(R.id.categoryPercent);
        DecimalFormat df = new DecimalFormat("##0.#");
        String percentString = df.format(100*percent);
        categoryPercentTV.setText(percentString + "%");

        return row;
    }


    /**
     * Shows the same values as a category row but in the totals row layout, with its own view ids
     * and no category name.
     */
    private TableRow addOverviewTableTotalRow(LayoutInflater inflater, int correct, int incorrect, int total, double percent)
    {
        TableRow row = (TableRow) inflater.inflate(R.layout.exams_results_totalrow, null);

        TextView categoryCorrectTV = (TextView) row.findViewById(R.id.totalCorrect);
        categoryCorrectTV.setText("" + correct);

        TextView categoryIncorrectTV = (TextView) row.findViewById(R.id.totalIncorrect);
        categoryIncorrectTV.setText("" + incorrect);

        TextView categoryTotalTV = (TextView) row.findViewById(R.id.totalTotal);
        categoryTotalTV.setText("" + total);

        TextView categoryPercentTV = (TextView) row.findViewById(R.id.totalPercent);
        DecimalFormat df = new DecimalFormat("##0.#");
        String percentString = df.format(100*percent);
        categoryPercentTV.setText(percentString + "%");

        return row;
    }


    @Override
    public void setConfirmButtonEnabled(boolean value) {
        confirmButton.setEnabled(value);
    }

    /**
     * Autoconfirm is not stored in a field: the confirm button's visibility is the state, and
     * anything but VISIBLE means on.
     */
    @Override
    public boolean getAutoconfirm() {
        return (confirmButton.getVisibility() != View.VISIBLE);
    }

    public void setAutoconfirm(boolean value) {
        // true hides the confirm button with GONE, false shows it; getAutoconfirm reads this back.
        confirmButton.setVisibility((value)? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackButtonPress(){
        // Nothing is done in the DEFAULT state; getOverrideBackButton returns false there.
        if(overrideBackButtonState == BACKSTATE_TO_DEFAULT){
            return;
        }
        else if(overrideBackButtonState == BACKSTATE_TO_SELECTION){
            // Leaving the preface slides the list in, reloads it, and clears the exam JSON and
            // PracticeExam so no exam state survives.
            showSelection(false);
            loadSelectList(this.getView(), false);
            this.examJSON = null;
            this.practiceExam = null;
        }
        else if(overrideBackButtonState == BACKSTATE_TO_PREFACE){
            // From the exam or results, back asks before leaving, since leaving discards progress.
            showConfirmExitDialog();
        }
    }

    @Override
    public boolean getOverrideBackButton(){
        // The back key is claimed on every screen except the selection list.
        return(overrideBackButtonState != BACKSTATE_TO_DEFAULT);
    }

    private void showConfirmExitDialog(){
        // Yes returns to the preface, which resets practiceExam to null and so discards the exam
        // in progress; no and cancel keep it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(R.string.exiting_practice_exam)
                .setMessage(R.string.leave_practice_exam)
                .setCancelable(true)
                .setPositiveButton(R.string.leave_exam_yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPreface(false);
                    }
                })
                .setNegativeButton(R.string.leave_exam_no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }




    /**
     * Slides out each of the other three layouts that is currently VISIBLE; layouts already GONE
     * or INVISIBLE are left alone.
     */
    private void hideOtherLayouts(ViewGroup layoutToShow, boolean animateRightToLeft) {
        List<ViewGroup> layoutsToHide = new ArrayList<ViewGroup>();
        layoutsToHide.add(selectionLayout);
        layoutsToHide.add(prefaceLayout);
        layoutsToHide.add(examLayout);
        layoutsToHide.add(resultsLayout);
        // remove matches by equals, so exactly the layout being shown is dropped from the list.
        layoutsToHide.remove(layoutToShow);

        for(ViewGroup layout : layoutsToHide) {
            if(layout.getVisibility() == View.VISIBLE)
            { animateLayout(layout, false, animateRightToLeft); }
        }
    }

    /**
     * Picks the animation from visible and rightToLeft. Moving forward, a layout enters from the
     * right and leaves to the left; moving backward is the mirror image.
     */
    private void animateLayout(final ViewGroup layout, final boolean visible, final boolean rightToLeft) {
        // A layout being hidden is made VISIBLE too, so its exit animation can be seen; it becomes
        // GONE only when that animation ends.
        layout.setVisibility(View.VISIBLE);
        View rootView = getView();
        // Without a root view no animation starts, and only the VISIBLE step above takes effect.
        if (rootView != null) {
            int animationId;
            if (visible) {
                if (rightToLeft)
                { animationId = R.anim.fragment_enter_from_right; }
                else
                { animationId = R.anim.fragment_enter_from_left; }
            } else {
                if (rightToLeft)
                { animationId = R.anim.fragment_exit_to_left; }
                else
                { animationId = R.anim.fragment_exit_to_right; }
            }
            Animation animation = AnimationUtils.loadAnimation(layout.getContext(), animationId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!visible)
                    { layout.setVisibility(View.GONE); }
                }
            });
            layout.startAnimation(animation);
        }
    }


    //Debug function
    private void testingResults() {
        // Starts an exam, gives each question a random result and shows the results table, without
        // any user answers.
        showExam(true);
        for (PracticeExamBaseQuestion q : practiceExam.getQuestions()) {
            Random r = new Random();
            q.setCorrect(r.nextBoolean());
        }
        showResults(true);
    }
}
