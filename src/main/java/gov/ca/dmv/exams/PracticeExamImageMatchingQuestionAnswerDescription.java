/*
 * An immutable holder of one string that Android can carry in a Parcel: writeToParcel writes the
 * text, and CREATOR reads it back into a new instance.
 */
package gov.ca.dmv.exams;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The description text of an image-matching answer, shown under its drop target and its image.
 */
public class PracticeExamImageMatchingQuestionAnswerDescription implements Parcelable {
    private final String text;

    public PracticeExamImageMatchingQuestionAnswerDescription(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString then returns null, so a missing description
        // comes back as null after the round trip.
        dest.writeString(text);
    }

    public static final Parcelable.Creator<PracticeExamImageMatchingQuestionAnswerDescription> CREATOR = new Parcelable.Creator<PracticeExamImageMatchingQuestionAnswerDescription>() {
        public PracticeExamImageMatchingQuestionAnswerDescription createFromParcel(Parcel in) {
            return new PracticeExamImageMatchingQuestionAnswerDescription(in.readString());
        }

        public PracticeExamImageMatchingQuestionAnswerDescription[] newArray(int size) {
            return new PracticeExamImageMatchingQuestionAnswerDescription[size];
        }
    };
}
