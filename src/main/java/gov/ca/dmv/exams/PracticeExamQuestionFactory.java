/*
 * Turns question JSON into question objects: it reads "type", builds the matching question class,
 * then assigns a sequential id, an optional category, and the context and fragment proxy held by
 * the factory. setContext and setFragmentProxy must be called before createQuestion for a question
 * to receive them; questions built earlier keep whatever they had. All failures are logged and
 * turn into a null result.
 */
package gov.ca.dmv.exams;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeExamQuestionFactory {
    private static final String TAG = "ExamQuestionFactory";

    private Context context;
    private FragmentPracticeExamsProxy fragmentProxy;
    private int questionIdCounter = 0;

    public PracticeExamQuestionFactory() {
    }

    public PracticeExamBaseQuestion createQuestion(JSONObject questionJSON) {
        // The counter rises before parsing, so ids start at 1 and a failed build still uses up a
        // number; if the second JSON fails, the third question gets id 3.
        questionIdCounter++;
        try {

            PracticeExamBaseQuestion question;

            // A missing "type" key throws JSONException, and an unknown type string throws
            // IllegalArgumentException; both land in the handlers below.
            PracticeExamQuestionType questionType = PracticeExamQuestionType.fromString(
                    questionJSON.getString("type")
            );

            switch (questionType) {
                case TEXT:
                    question = new PracticeExamTextQuestion(questionJSON);
                    break;
                case IMAGE:
                    question = new PracticeExamImageQuestion(questionJSON);
                    break;
                case IMAGE_MATCHING:
                    question = new PracticeExamImageMatchingQuestion(questionJSON);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal type for questionJSON.type");

            }

            question.setId(questionIdCounter);

            if (questionJSON.has("category")) {
                question.setCategory(questionJSON.getString("category"));
            }

            if (context != null) { question.setContext (context); }
            if (fragmentProxy != null) { question.setFragmentProxy (fragmentProxy);}

            return question;

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        // Reached only after an exception, so callers must check for null.
        return null;
    }

    public void setContext(Context localContext) {
        this.context = localContext;
    }
    public void setFragmentProxy(FragmentPracticeExamsProxy localFragmentProxy) {
        this.fragmentProxy = localFragmentProxy;
    }
}
