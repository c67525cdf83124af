/*
 * Implements a single-choice text question: answers are loaded from JSON and shuffled, shown as a
 * radio group, checked on each tap, and then redrawn locked with the correct answer colored.
 * Selection state lives in the answer objects, updateQuestionCorrect records a tentative result
 * through setTempCorrect, and the fragment proxy enables and performs confirmation. renderInitial
 * must run before renderAnswered, which finds the group by its tag and pairs buttons with answers
 * by position. The parcel holds the answer list followed by a Bundle of base properties, and the
 * Parcel constructor reads them back in that order.
 */
package gov.ca.dmv.exams;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gov.ca.dmv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeExamTextQuestion extends PracticeExamBaseQuestion implements Parcelable {
    private static final String TAG = "ExamTextQuestion";
    /**
     * Lets renderAnswered find the group built by renderInitial, since the group is given no view
     * id.
     */
    private static final String RADIOGROUP_TAG = "radioButtonTag";

    // Properties
    private List<PracticeExamTextQuestionAnswer> answers = new ArrayList<>();

    public PracticeExamTextQuestion() {
        this.setType(PracticeExamQuestionType.TEXT);
    }

    /**
     * A JSON failure stops loading; answers added so far stay, and the list is not shuffled.
     */
    public PracticeExamTextQuestion(JSONObject questionJSON) {
        this();
        // Load text question elements from JSON
        try {
            // Set question properties
            if (questionJSON.has("text")) {
                questionText = questionJSON.getString("text");
            }

            // Load question answers
            answers = new ArrayList<>();

            // Get answers array from question json
            JSONArray answersArray = questionJSON.getJSONArray("answers");

            // Loop through answer JSON and add to list
            for (int i=0; i<answersArray.length(); i++) {
                JSONObject answerObject = answersArray.getJSONObject(i);
                PracticeExamTextQuestionAnswer answer = new PracticeExamTextQuestionAnswer();
                // Keys missing from an answer object leave that field as the answer class
                // initialises it.
                if (answerObject.has("text")) {
                    answer.setText(answerObject.getString("text"));
                }
                if (answerObject.has("correct")) {
                    answer.setCorrect(answerObject.getBoolean("correct"));
                }
                answers.add(answer);
            }

            // Buttons are later added in list order, so after this shuffle, button i in the group
            // still matches answers.get(i), which renderAnswered relies on.
            Collections.shuffle (answers);

        } catch (JSONException e) {
            Log.d("exam", e.toString());
        }
    }

    // Methods

    @Override
    public void renderInitial(LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing before inflating keeps repeated calls from stacking a second copy of the
        // layout.
        layout.removeAllViewsInLayout();
        inflater.inflate(R.layout.exams_question_layout_generic, layout);

        // Set the question text
        TextView questionTV = (TextView) layout.findViewById(R.id.questionText);
        questionTV.setText(questionText);

        ViewGroup answersContainer = (ViewGroup) layout.findViewById(R.id.answersContainer);
        answersContainer.removeAllViewsInLayout();

        RadioGroup group = new RadioGroup(context);
        group.setTag(RADIOGROUP_TAG);
        group.setOrientation(RadioGroup.VERTICAL);

        for (final PracticeExamTextQuestionAnswer answer : answers) {
            // Create radio buttons for each answer
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(answer.getText());

            final PracticeExamTextQuestion question = this;
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps after the question is answered are ignored, so the choice cannot change
                    // once confirmed.
                    if (question.getAnswered() == false) {
                        // Uncheck any previously checked answers
                        // (there should only be one possible, this is a little hack on top of the native radio groups
                        // to provide the desired functionality of specifying correct regardless of answer
                        // and requiring a confirm button to be clicked)
                        getFragmentProxy().setConfirmButtonEnabled(true);

                        // Clearing every flag first leaves exactly one selected answer; without
                        // it, two selected answers would make updateQuestionCorrect report wrong.
                        for (PracticeExamTextQuestionAnswer answer : answers) {
                            answer.setSelected(false);
                        }

                        // Check this answer
                        answer.setSelected(true);
                        // Update whether the question was answered correctly
                        updateQuestionCorrect();
                        // if auto-confirm is on confirm the answer
                        if (getFragmentProxy().getAutoconfirm()) {
                            getFragmentProxy().confirmAnswer();
                        }
                    }
                }
            });
            group.addView(radioButton);
        }
        answersContainer.addView(group);
    }

    @Override
    public void renderAnswered(LinearLayout layout) {
        Context context = layout.getContext();

        RadioGroup group = (RadioGroup) layout.findViewWithTag(RADIOGROUP_TAG);
        // Position pairing assumes the answers list was not replaced or reordered since
        // renderInitial; calling setAnswers in between would color the wrong buttons.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            PracticeExamTextQuestionAnswer a = answers.get(i);

            // Only the correct answer's button is colored: answerCorrect when the question was
            // right, answerIncorrect otherwise, while a wrongly chosen answer keeps its color;
            // every button is disabled.
            if (a.getCorrect()) {
                rb.setTextColor(getCorrect() ?
                        ContextCompat.getColor(context, R.color.answerCorrect) :
                        ContextCompat.getColor(context, R.color.answerIncorrect));

            }

            rb.setEnabled(false);

        }
    }

    /**
     * A question counts as correct only when each answer's selected flag equals its correct flag;
     * with A correct and B and C wrong, picking B gives false and picking A gives true, and with
     * two correct answers a single pick can never be right.
     */
    private void updateQuestionCorrect() {
        boolean questionCorrect = true;
        // If any answers don't match whether they were checked, the question is not correct
        for (PracticeExamTextQuestionAnswer a : answers) {
            if (a.getCorrect() != a.getSelected()) {
                questionCorrect = false;
                break;
            }
        }
        this.setTempCorrect(questionCorrect);
    }

    // Accessors / Mutators
    @Override
    public String getQuestionText() {
        return questionText;
    }

    @Override
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<PracticeExamTextQuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PracticeExamTextQuestionAnswer> answers) {
        this.answers = answers;
    }

    // Parcelable Methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The answers are written first and the Bundle second, and the Parcel constructor must
        // read them in that same order.
        dest.writeTypedList(answers);

        // Write the properties of the parent class
        Bundle bundle = new Bundle();
        // Stores the enum constant name, such as "TEXT", which fromString accepts because it
        // ignores case when matching "text".
        bundle.putString("type", this.getType().toString());
        bundle.putString("category", this.getCategory());
        bundle.putInt("id", this.getId());
        bundle.putInt("answerState", this.getAnswerState());
        bundle.putString("questionText", this.getQuestionText());
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PracticeExamTextQuestion> CREATOR
            = new Parcelable.Creator<PracticeExamTextQuestion>() {
        @Override
        public PracticeExamTextQuestion createFromParcel(Parcel in) {
            return new PracticeExamTextQuestion(in);
        }

        @Override
        public PracticeExamTextQuestion[] newArray(int size) {
            return new  PracticeExamTextQuestion[size];
        }
    };

    public PracticeExamTextQuestion(Parcel source) {
        this();
        // Reads into the empty list made by the field initialiser.
        source.readTypedList(answers, PracticeExamTextQuestionAnswer.CREATOR);

        Bundle bundle = source.readBundle();
        this.setType (PracticeExamQuestionType.fromString(bundle.getString("type")));
        this.setCategory(bundle.getString("category"));
        this.setId(bundle.getInt("id"));
        this.setAnswerState (bundle.getInt("answerState"));
        this.setQuestionText (bundle.getString("questionText"));
    }
}
