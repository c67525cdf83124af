/*
 * Builds and scores a drag-and-drop matching question in which each image must be dropped onto the
 * target built from its own answer. The JSON constructor turns each item into an answer and
 * shuffles the answers. renderInitial inflates one row per answer, gives every target and home
 * container a drag listener holding questionProxy, and then reorders the two columns
 * independently. Each drop reaches updateQuestionCorrect through that proxy, which reads where
 * every image now sits, records correctness per answer and for the whole question, and drives the
 * confirm button. renderAnswered later shows the outcome; it and updateQuestionCorrect both use
 * the layout saved by renderInitial, so renderInitial must run first.
 */
package gov.ca.dmv.exams;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.helper.PicassoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image URLs act as keys throughout: they tag the draggable image, its description (with a suffix)
 * and both containers, so two items with the same URL would resolve to the same view.
 */
public class PracticeExamImageMatchingQuestion extends PracticeExamBaseQuestion implements IPracticeExamImageMatchingQuestion, Parcelable {

    /**
     * Holds the JSON order after shuffling; this sets the order in which rows are first inflated
     * and the loop order of scoring, and the list is parceled as a typed list.
     */
    private List<PracticeExamImageMatchingQuestionAnswer> answers;
    /**
     * Handed to every drag listener so that a drop can trigger updateQuestionCorrect on this
     * question.
     */
    private final PracticeExamImageMatchingQuestionProxy questionProxy = new PracticeExamImageMatchingQuestionProxy(this);
    private static final String imageViewTargetTagName = "imageViewTargetTag";
    /**
     * Key in each container's tag map that tells updateQuestionCorrect whether an image's parent
     * is a drop target ("target") or its starting place ("home"); being public, other classes can
     * read the same key.
     */
    public static final String targetTypeTagName = "targetTypeTag";
    private static final String imageViewHomeTagName = "imageViewHomeTag";
    /**
     * Appended to an image URL to tag the description under the draggable image, which keeps that
     * tag distinct from the image's own URL tag.
     */
    private static final String textViewHomeTagName = "textViewHomeTag";
    /**
     * Key in each container's tag map that holds the URL of the answer the container was built
     * for.
     */
    private static final String urlAnswerTagName = "urlAnswerTag";
    /**
     * Saved by renderInitial and used by updateQuestionCorrect and renderAnswered for their view
     * lookups; it is not parceled, so a restored question has none until renderInitial runs again.
     */
    private LinearLayout questionLayout;

    public PracticeExamImageMatchingQuestion() {
        answers = new ArrayList<>();
        setType(PracticeExamQuestionType.IMAGE_MATCHING);
    }

    /**
     * Reads "text" and the required "items" array; each item may carry a "url" and a "description"
     * object whose "text" is required. A JSONException is logged at debug level, which keeps the
     * answers parsed so far and leaves them unshuffled.
     */
    public PracticeExamImageMatchingQuestion(JSONObject question) {
        this();

        JSONObject currentAnswer;

        try {
            if (question.has("text")) {
                questionText = question.getString("text");
            }
            JSONArray answersArray = question.getJSONArray("items");

            for (int j = 0; j < answersArray.length(); j++) {
                currentAnswer = answersArray.getJSONObject(j);
                PracticeExamImageMatchingQuestionAnswer a = new PracticeExamImageMatchingQuestionAnswer();
                if (currentAnswer.has("url")) {
                    a.setImageURL(currentAnswer.getString("url"));
                }
                if (currentAnswer.has("description")) {
                    JSONObject descObj = currentAnswer.getJSONObject("description");
                    PracticeExamImageMatchingQuestionAnswerDescription d = new PracticeExamImageMatchingQuestionAnswerDescription(descObj.getString("text"));
                    a.setDescription(d);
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
    public void renderInitial (LinearLayout questionLayout) {
        this.questionLayout = questionLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clears whatever an earlier render left before the generic question layout is inflated
        // into it.
        questionLayout.removeAllViewsInLayout();
        inflater.inflate(R.layout.exams_question_layout_generic, questionLayout);

        TextView questionTV = (TextView) questionLayout.findViewById(R.id.questionText);
        questionTV.setText(questionText);

        ViewGroup answersContainer = (ViewGroup) questionLayout.findViewById(R.id.answersContainer);
        answersContainer.removeAllViewsInLayout();

        /*
         * Each row has two columns:
         * 1. Left: drop target with a description
         * 2. Right: draggable image with its description
         */
        for (final PracticeExamImageMatchingQuestionAnswer answer : answers) {

            // Inflated with no parent and added to answersContainer at the end of each pass, so
            // the rows first appear in answer order.
            RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.exams_imagematch_row, null);

            // Left column
            ViewGroup leftDragDrop = (ViewGroup)row.findViewById(R.id.leftDragDrop);
            TextView leftDescription = (TextView)row.findViewById(R.id.leftDescription);
            // Right column
            ViewGroup rightDragDrop = (ViewGroup)row.findViewById(R.id.rightDragDrop);
            final ImageView rightImage = (ImageView)row.findViewById(R.id.rightImage);
            TextView rightDescription = (TextView)row.findViewById(R.id.rightDescription);



            // Configure left column
            leftDragDrop.setOnDragListener(new PracticeExamDragDropDragListener(context, questionProxy));
            // The target carries its answer's URL, so an image scores as correct only when it is
            // dropped on the target built from its own answer.
            HashMap<String, Object> leftDragDropTagmap = new HashMap<>();
            leftDragDropTagmap.put(targetTypeTagName, "target");
            leftDragDropTagmap.put(urlAnswerTagName, answer.getImageURL());
            leftDragDrop.setTag(leftDragDropTagmap);
            // Relies on every answer having a description, because getDescription is dereferenced
            // here and again for the right column.
            leftDescription.setText(answer.getDescription().getText());

            // Configure right column
            rightDragDrop.setOnDragListener(new PracticeExamDragDropDragListener(context, questionProxy));
            HashMap<String, Object> rightDragDropTagmap = new HashMap<>();
            rightDragDropTagmap.put(targetTypeTagName, "home");
            rightDragDropTagmap.put(urlAnswerTagName, answer.getImageURL());
            rightDragDrop.setTag(rightDragDropTagmap);
            // The home container is saved on the answer so that renderAnswered can later add an
            // image into it.
            answer.setRightTarget(rightDragDrop);

            // This URL tag is how updateQuestionCorrect and renderAnswered find the image later
            // with findViewWithTag.
            rightImage.setTag(answer.getImageURL());
            PicassoHelper.with(context).load(answer.getImageURL())
                    .placeholder(R.drawable.camera).fit().into(rightImage);
            // renderAnswered clears this touch listener once the question is answered.
            rightImage.setOnTouchListener(new PracticeExamDragDropTouchListener());
            rightDescription.setText(answer.getDescription().getText());
            rightDescription.setTag(answer.getImageURL() + textViewHomeTagName);
            answersContainer.addView(row);
        }

        /*
        Shuffle both columns independently
         */
        List<ViewGroup> rowBodies = new ArrayList<>();
        List<View> targets = new ArrayList<>();
        List<View> homes = new ArrayList<>();
        // The first child of each row is treated as the row body; its first child is lifted out as
        // the target and its last child as the home, and any middle children stay in place.
        for (int i = 0; i < answersContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup)answersContainer.getChildAt(i);
            ViewGroup rowBody = (ViewGroup)row.getChildAt(0);
            rowBodies.add(rowBody);
            targets.add(rowBody.getChildAt(0));
            homes.add(rowBody.getChildAt(rowBody.getChildCount() - 1));
            rowBody.removeViewAt(0);
            // Removing index 0 first shifts the remaining children, so the home is found again at
            // the new last index.
            rowBody.removeViewAt(rowBody.getChildCount() - 1);
        }
        // newOrder1 decides which target each row receives, and newOrder2, a separate shuffle of
        // the same indices, decides which home. For example, with three rows, newOrder1 = [2, 0,
        // 1] puts row 2's target in row 0, row 0's target in row 1 and row 1's target in row 2.
        List<Integer> newOrder1 = new ArrayList<>();
        for (int i = 0; i < rowBodies.size(); i++) {
            newOrder1.add(i);
        }
        Collections.shuffle(newOrder1);
        List<Integer> newOrder2 = new ArrayList<>();
        newOrder2.addAll(newOrder1);
        Collections.shuffle(newOrder2);

        // Add targets in shuffled order
        for (int i = 0; i < newOrder1.size(); i++) {
            int newRowIndex = newOrder1.get(i);
            ViewGroup rowBody = rowBodies.get(i);
            // Index 0 puts the target back as the leftmost child.
            rowBody.addView(targets.get(newRowIndex), 0);
        }

        // Add homes in random order
        for (int i = 0; i < newOrder2.size(); i++) {
            int newRowIndex = newOrder2.get(i);
            ViewGroup rowBody = rowBodies.get(i);
            // Appended, so the home returns as the last child.
            rowBody.addView(homes.get(newRowIndex));
        }
    }

    /**
     * For each answer, puts a fresh image of that answer into its saved home container, colours
     * the description under the draggable image by the answer's stored result and makes it
     * visible, then clears the draggable image's touch listener. Lookups use the layout saved by
     * renderInitial, not the parameter.
     */
    @Override
    public void renderAnswered(LinearLayout questionLayout) {
        for (int i = 0; i < answers.size(); i++) {
            PracticeExamImageMatchingQuestionAnswer a = answers.get(i);
            ViewGroup rightTarget = a.getRightTarget();
            // Null for answers restored from a parcel, because the home container is not parceled;
            // in that case no image is added.
            if (rightTarget != null) {
                ImageView rightImage = new ImageView(context);
                android.view.ViewGroup.LayoutParams rightImageLayoutParams =
                        new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                rightImage.setLayoutParams(rightImageLayoutParams);
                PicassoHelper.with(context).load(a.getImageURL()).into(rightImage);
                rightTarget.addView(rightImage);
            }

            // Found by the URL-plus-suffix tag set in renderInitial; the correct flag it reads
            // comes from the latest updateQuestionCorrect.
            TextView rightDescription = (TextView)this.questionLayout.findViewWithTag(a.getImageURL() + textViewHomeTagName);
            if (rightDescription != null) {
                if (a.getCorrect())
                    rightDescription.setTextColor(ContextCompat.getColor(context, R.color.answerCorrect));
                else
                    rightDescription.setTextColor(ContextCompat.getColor(context, R.color.answerIncorrect));
                rightDescription.setVisibility(View.VISIBLE);
            }
            ImageView leftImage = (ImageView)this.questionLayout.findViewWithTag(a.getImageURL());
            if (leftImage != null) {
                leftImage.setOnTouchListener(null);
            }
        }
    }

    /**
     * An image inside a target counts as dropped and is correct when the target's URL matches its
     * own; an image in a home is wrong. The question is correct only if no answer was marked
     * wrong. For example, with three items where two are dropped (one matching) and one is still
     * at home, droppedCount is 2 rather than 3, so confirm stays disabled and the result is false.
     */
    @Override
    public void updateQuestionCorrect() {
        boolean questionCorrect = true;
        int droppedCount = 0;
        for (int i = 0; i < answers.size(); i++) {
            PracticeExamImageMatchingQuestionAnswer a = answers.get(i);

            ImageView iv = (ImageView) questionLayout.findViewWithTag(a.getImageURL());
            // Images that are not found, or that have no View parent, are skipped and counted
            // neither as dropped nor as wrong, so confirm stays disabled.
            if (iv == null) continue;
            ViewParent ivParent = iv.getParent();
            if (!(ivParent instanceof  View)) continue;
            View parent = (View)ivParent;
            // Every container an image can sit in received a tag map in renderInitial, which holds
            // both keys read below.
            HashMap<String, Object> parentTagmap = (HashMap<String, Object>)parent.getTag();
            String targetType = parentTagmap.get(targetTypeTagName).toString();
            String parentAnswerURL = parentTagmap.get(urlAnswerTagName).toString();
            // Now check if it's correct
            if (targetType.equals("target")) {
                // Dropped
                ++droppedCount;
                if (!parentAnswerURL.equals(iv.getTag().toString())) {
                    questionCorrect = false;
                    a.setCorrect(false);
                } else {
                    a.setCorrect(true);
                }
            } else {
                questionCorrect = false;
                a.setCorrect(false);
            }
        }
        setTempCorrect(questionCorrect);

        // Confirm is enabled only once every answer's image sits in some target, whether it
        // matches or not; with autoconfirm on, the answer is confirmed at once.
        if (droppedCount == answers.size()) {
            getFragmentProxy().setConfirmButtonEnabled(true);

            if (getFragmentProxy().getAutoconfirm()) {
                getFragmentProxy().confirmAnswer();
            }
        } else {
            getFragmentProxy().setConfirmButtonEnabled(false);
        }
    }

    @Override
    public String getQuestionText() {
        return questionText;
    }

    @Override
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<PracticeExamImageMatchingQuestionAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PracticeExamImageMatchingQuestionAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the answer list before the bundle; the Parcel constructor reads them in this same
        // order.
        dest.writeTypedList(this.answers);

        Bundle bundle = new Bundle();
        bundle.putString("type", getType().toString());
        bundle.putString("category", getCategory());
        bundle.putInt("id", getId());
        bundle.putInt("answerState", getAnswerState());
        bundle.putString("questionText", getQuestionText());
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PracticeExamImageMatchingQuestion> CREATOR = new Parcelable.Creator<PracticeExamImageMatchingQuestion>() {
        public PracticeExamImageMatchingQuestion createFromParcel(Parcel in) {
            return new PracticeExamImageMatchingQuestion(in);
        }

        public PracticeExamImageMatchingQuestion[] newArray(int size) {
            return new PracticeExamImageMatchingQuestion[size];
        }
    };

    /**
     * Reads the answers and then the bundle in the order writeToParcel wrote them; questionLayout
     * and each answer's home container are not restored.
     */
    public PracticeExamImageMatchingQuestion(Parcel in) {
        this();
        in.readTypedList(answers, PracticeExamImageMatchingQuestionAnswer.CREATOR);

        Bundle bundle = in.readBundle();
        setType(PracticeExamQuestionType.fromString(bundle.getString("type")));
        setCategory(bundle.getString("category"));
        setId(bundle.getInt("id"));
        setAnswerState(bundle.getInt("answerState"));
        setQuestionText(bundle.getString("questionText"));
    }
}
