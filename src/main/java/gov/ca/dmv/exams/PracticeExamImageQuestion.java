/*
 * Builds and scores a single-choice question shown with one image. The JSON constructor reads the
 * question text, the image URL and the answers, and shuffles the answers. renderInitial adds one
 * radio button per answer in that order, and each click makes its answer the only selected one,
 * rescores the question and enables confirm. renderAnswered colours and disables the same buttons,
 * matching them to answers by position, so the answer list must keep its order between the two
 * renders. The answers, the image URL and the base fields are carried through parceling.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.helper.PicassoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeExamImageQuestion extends PracticeExamBaseQuestion implements Parcelable {

    private List<PracticeExamImageQuestionAnswer> answers;
    private String imageURL;
    private static final String RADIOGROUP_TAG ="radioButtonTag";
    /**
     * Gives the anonymous click listener a reference to the question itself, since this inside the
     * listener refers to the listener.
     */
    private final PracticeExamImageQuestion self = this;

    public PracticeExamImageQuestion() {
        answers = new ArrayList<PracticeExamImageQuestionAnswer>();
        setType(PracticeExamQuestionType.IMAGE);
    }

    /**
     * Each answer may have "text" and a boolean "correct"; a missing "answers" array throws a
     * JSONException, which is logged, keeping the answers read so far and leaving them unshuffled.
     */
    public PracticeExamImageQuestion(JSONObject question) {
        this();

        JSONObject currentAnswer;

        try {
            if (question.has("text")) {
                questionText = question.getString("text");
            }
            if (question.has("url")) {
                imageURL = question.getString("url");
            }

            JSONArray answersArray = question.getJSONArray("answers");

            for (int j = 0; j < answersArray.length(); j++) {
                currentAnswer = answersArray.getJSONObject(j);
                PracticeExamImageQuestionAnswer a = new PracticeExamImageQuestionAnswer();
                if (currentAnswer.has("text")) {
                    a.setText(currentAnswer.getString("text"));
                }
                if (currentAnswer.has("correct")) {
                    a.setCorrect(currentAnswer.getBoolean("correct"));
                }
                answers.add(a);
            }

            // Randomize the order
            Collections.shuffle(answers);
        } catch (JSONException e) {
            Log.d("exam", e.toString());
        }
    }

    @Override
    public void renderInitial(LinearLayout questionLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        questionLayout.removeAllViewsInLayout();
        inflater.inflate(R.layout.exams_question_layout_image, questionLayout);

        TextView questionTV = (TextView) questionLayout.findViewById(R.id.questionText);
        questionTV.setText(questionText);

        ImageView questionIV = (ImageView) questionLayout.findViewById(R.id.questionImage);
        PicassoHelper.with(context).load(imageURL).placeholder(R.drawable.camera).into(questionIV);

        ViewGroup answersContainer = (ViewGroup) questionLayout.findViewById(R.id.answersContainer);
        answersContainer.removeAllViewsInLayout();

        // Set up radiogroup for answers
        RadioGroup group = new RadioGroup(context);
        // The tag lets renderAnswered find this group again with findViewWithTag.
        group.setTag(RADIOGROUP_TAG);
        group.setOrientation(LinearLayout.VERTICAL);

        for (final PracticeExamImageQuestionAnswer answer : answers) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(answer.getText());
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive after the question is answered change nothing.
                    if (!self.getAnswered()) {
                        getFragmentProxy().setConfirmButtonEnabled(true);
                        // Clearing every flag first keeps exactly one answer selected.
                        for (PracticeExamImageQuestionAnswer a : answers) {
                            a.setSelected(false);
                        }
                        answer.setSelected(true);
                        updateQuestionCorrect();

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
    public void renderAnswered(LinearLayout questionLayout) {
        Context context = questionLayout.getContext();
        RadioGroup group = (RadioGroup)questionLayout.findViewWithTag(RADIOGROUP_TAG);
        // Child i is the button added for answers.get(i) in renderInitial, so the positions line
        // up only while the list order is unchanged; the group is found only if renderInitial ran
        // on this layout.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton)group.getChildAt(i);
            PracticeExamImageQuestionAnswer a = answers.get(i);
            // Only the buttons of correct answers are recoloured: with the correct colour if the
            // question was answered correctly and with the incorrect colour otherwise; every
            // button is disabled.
            if (a.getCorrect()) {
                if (getCorrect()) {
                    rb.setTextColor(ContextCompat.getColor(context, R.color.answerCorrect));
                } else {
                    rb.setTextColor(ContextCompat.getColor(context, R.color.answerIncorrect));
                }
            }
            rb.setEnabled(false);
        }
    }

    /**
     * The question is correct only when every answer's selected flag equals its correct flag. For
     * example, with answers A (correct), B and C and with B chosen, A is correct but unselected,
     * so the result is false; because only one answer can be selected, a true result needs exactly
     * one answer marked correct.
     */
    private void updateQuestionCorrect() {
        boolean questionCorrect = true;
        for (PracticeExamImageQuestionAnswer a : answers) {
            if (a.getCorrect() != a.getSelected()) {
                questionCorrect = false;
                break;
            }
        }
        setTempCorrect(questionCorrect);
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<PracticeExamImageQuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PracticeExamImageQuestionAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Answers are written before the bundle, which matches the read order in the Parcel
        // constructor.
        dest.writeTypedList(this.answers);

        Bundle bundle = new Bundle();
        bundle.putString("type", getType().toString());
        bundle.putString("category", getCategory());
        bundle.putInt("id", getId());
        bundle.putInt("answerState", getAnswerState());
        bundle.putString("questionText", getQuestionText());
        bundle.putString("imageURL", getImageURL());
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PracticeExamImageQuestion> CREATOR = new Parcelable.Creator<PracticeExamImageQuestion>() {
        public PracticeExamImageQuestion createFromParcel(Parcel in) {
            return new PracticeExamImageQuestion(in);
        }

        public PracticeExamImageQuestion[] newArray(int size) {
            return new PracticeExamImageQuestion[size];
        }
    };

    @SuppressWarnings("unchecked")
    public PracticeExamImageQuestion(Parcel in) {
        this();
        // Fills the list created by this(), then reads the bundle, in the order writeToParcel
        // wrote them.
        in.readTypedList(answers, PracticeExamImageQuestionAnswer.CREATOR);

        Bundle bundle = in.readBundle();
        setType(PracticeExamQuestionType.fromString(bundle.getString("type")));
        setCategory(bundle.getString("category"));
        setId(bundle.getInt("id"));
        setAnswerState(bundle.getInt("answerState"));
        setQuestionText(bundle.getString("questionText"));
        setImageURL(bundle.getString("imageURL"));
    }
}
