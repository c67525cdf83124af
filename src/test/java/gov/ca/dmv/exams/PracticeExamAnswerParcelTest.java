package gov.ca.dmv.exams;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A saved exam keeps each answer's text, correctness and the user's selection, and each matching
 * answer's description.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamAnswerParcelTest {
    private static final String QUESTION = "{\"text\": \"Q\", \"url\": \"http://feeds.example/m7/exams/images/sign.png\","
            + " \"answers\": [{\"text\": \"A\", \"correct\": true}, {\"text\": \"B\"}, {\"text\": \"C\"}]}";

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static void assertSameAnswers(List<? extends PracticeExamTextQuestionAnswer> expected,
                                          List<? extends PracticeExamTextQuestionAnswer> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getText(), actual.get(i).getText());
            assertEquals(expected.get(i).getCorrect(), actual.get(i).getCorrect());
            assertEquals(expected.get(i).getSelected(), actual.get(i).getSelected());
        }
    }

    @Test
    public void questionsKeepTheirAnswers() throws Exception {
        PracticeExamTextQuestion text = new PracticeExamTextQuestion(new JSONObject(QUESTION));
        text.getAnswers().get(1).setSelected(true);
        assertSameAnswers(text.getAnswers(), roundTrip(text, PracticeExamTextQuestion.CREATOR).getAnswers());

        PracticeExamImageQuestion image = new PracticeExamImageQuestion(new JSONObject(QUESTION));
        image.getAnswers().get(2).setSelected(true);
        assertSameAnswers(image.getAnswers(), roundTrip(image, PracticeExamImageQuestion.CREATOR).getAnswers());
    }

    @Test
    public void matchingAnswerKeepsItsDescription() {
        PracticeExamImageMatchingQuestionAnswer answer = new PracticeExamImageMatchingQuestionAnswer("http://feeds.example/m7/exams/images/a.png");
        answer.setDescription(new PracticeExamImageMatchingQuestionAnswerDescription("Stop sign"));
        assertEquals("Stop sign", roundTrip(answer, PracticeExamImageMatchingQuestionAnswer.CREATOR).getDescription().getText());
    }
}
