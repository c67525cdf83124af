/*
 * Holds one matching item: its image URL, its description, the correctness last recorded for it,
 * and the home container view it was given on screen. writeToParcel writes the description first
 * and then a bundle with the URL and the correct flag, and the Parcel constructor reads them back
 * in that order. The container view is not written, so it is null after a restore.
 */
package gov.ca.dmv.exams;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

public class PracticeExamImageMatchingQuestionAnswer implements Parcelable {
    private String imageURL;
    private PracticeExamImageMatchingQuestionAnswerDescription description;
    /**
     * Set by the matching question's scoring and read when that question colours the answered
     * view.
     */
    private boolean correct;
    /**
     * A live view reference that is kept only in memory and filled in during rendering.
     */
    private ViewGroup rightTarget;

    public PracticeExamImageMatchingQuestionAnswer () {}

    public PracticeExamImageMatchingQuestionAnswer(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public PracticeExamImageMatchingQuestionAnswerDescription getDescription() {
        return description;
    }

    public void setDescription(PracticeExamImageMatchingQuestionAnswerDescription description) {
        this.description = description;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public ViewGroup getRightTarget() {
        return rightTarget;
    }

    public void setRightTarget(ViewGroup rightTarget) {
        this.rightTarget = rightTarget;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.getDescription(), flags);

        Bundle bundle = new Bundle();
        bundle.putString("imageURL", getImageURL());
        bundle.putBoolean("correct", getCorrect());
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PracticeExamImageMatchingQuestionAnswer> CREATOR = new Parcelable.Creator<PracticeExamImageMatchingQuestionAnswer>() {
        public PracticeExamImageMatchingQuestionAnswer createFromParcel(Parcel in) {
            return new PracticeExamImageMatchingQuestionAnswer(in);
        }

        public PracticeExamImageMatchingQuestionAnswer[] newArray(int size) {
            return new PracticeExamImageMatchingQuestionAnswer[size];
        }
    };

    public PracticeExamImageMatchingQuestionAnswer(Parcel in) {
        // Read with the description class's own class loader because it was written with
        // writeParcelable.
        description = in.readParcelable(PracticeExamImageMatchingQuestionAnswerDescription.class.getClassLoader());

        Bundle bundle = in.readBundle();
        imageURL = bundle.getString("imageURL");
        correct = bundle.getBoolean("correct");
    }
}
