/*
 * A mutable bean whose three fields are set through the setters after construction and packed into
 * one Bundle for a Parcel. The Parcel constructor, reached through CREATOR or a subclass's
 * super(in), unpacks that Bundle again.
 */
package gov.ca.dmv.exams;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a single-choice question: its text, whether it is correct and whether the user
 * selected it. All three go into a Parcel, so a restored exam keeps the user's choice.
 */
public class PracticeExamTextQuestionAnswer implements Parcelable {
    private String text;
    private boolean correct;
    private boolean selected;

    public PracticeExamTextQuestionAnswer() {}

    protected PracticeExamTextQuestionAnswer(Parcel in) {
        // Reading has to mirror writeToParcel: there is one Bundle holding all three fields under
        // the keys text, correct and selected.
        Bundle bundle = in.readBundle();
        text = bundle.getString("text");
        // Missing boolean keys read as false, so a Bundle without them yields an incorrect,
        // unselected answer rather than an error.
        correct = bundle.getBoolean("correct");
        selected = bundle.getBoolean("selected");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // PracticeExamImageQuestionAnswer writes nothing of its own, so its Parcel holds just this
        // Bundle.
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putBoolean("correct", correct);
        bundle.putBoolean("selected", selected);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PracticeExamTextQuestionAnswer> CREATOR = new Parcelable.Creator<PracticeExamTextQuestionAnswer>() {
        public PracticeExamTextQuestionAnswer createFromParcel(Parcel in) {
            return new PracticeExamTextQuestionAnswer(in);
        }

        public PracticeExamTextQuestionAnswer[] newArray(int size) {
            return new PracticeExamTextQuestionAnswer[size];
        }
    };
}
