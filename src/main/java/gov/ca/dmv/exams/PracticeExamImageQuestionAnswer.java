package gov.ca.dmv.exams;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of an image question. It holds what a text question's choice holds (the image belongs
 * to the question), under its own type for PracticeExamImageQuestion's list and Parcel.
 */
public class PracticeExamImageQuestionAnswer extends PracticeExamTextQuestionAnswer {

    public PracticeExamImageQuestionAnswer() {}

    protected PracticeExamImageQuestionAnswer(Parcel in) {
        // Reads the parent's Bundle layout. writeToParcel is inherited, so both sides always
        // match.
        super(in);
    }

    /**
     * A creator of its own makes unparceling yield this type rather than the parent's.
     */
    public static final Parcelable.Creator<PracticeExamImageQuestionAnswer> CREATOR = new Parcelable.Creator<PracticeExamImageQuestionAnswer>() {
        public PracticeExamImageQuestionAnswer createFromParcel(Parcel in) {
            return new PracticeExamImageQuestionAnswer(in);
        }

        public PracticeExamImageQuestionAnswer[] newArray(int size) {
            return new PracticeExamImageQuestionAnswer[size];
        }
    };
}
