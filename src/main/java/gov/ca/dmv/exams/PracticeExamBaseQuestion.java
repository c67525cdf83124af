/*
 * Abstract base of every exam question. It holds id, type, category, text and a single answer
 * state that the boolean getters and setters read and write. Subclasses draw themselves into a
 * LinearLayout in two phases, before and after answering, using the context and fragment proxy set
 * by the factory or by PracticeExam on restore.
 */
package gov.ca.dmv.exams;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class PracticeExamBaseQuestion {
    /**
     * The temp states mark a tentative result that does not count as answered; only CORRECT and
     * INCORRECT make getAnswered true, and only CORRECT counts toward getCorrect.
     */
    public static final int ANSWER_STATE_UNANSWERED = 0;
    public static final int ANSWER_STATE_CORRECT = 1;
    public static final int ANSWER_STATE_INCORRECT = 2;
    public static final int ANSWER_STATE_TEMP_CORRECT = 3;
    public static final int ANSWER_STATE_TEMP_INCORRECT = 4;

    private PracticeExamQuestionType type;
    private int id;
    private int answerState = ANSWER_STATE_UNANSWERED;
    private String category;
    private FragmentPracticeExamsProxy fragmentProxy;

    protected String questionText;
    protected Context context;


    public abstract void renderInitial(LinearLayout linearLayout);
    public abstract void renderAnswered(LinearLayout linearLayout);
    
    public PracticeExamQuestionType getType() {
        return type;
    }
    
    public void setType(PracticeExamQuestionType type) {
        this.type = type;
    }

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getAnswered() {
		return answerState == ANSWER_STATE_CORRECT || answerState == ANSWER_STATE_INCORRECT;
	}

    protected int getAnswerState() {
        return answerState;
    }

    protected void setAnswerState(int answerState) {
        this.answerState = answerState;
    }

	public boolean getTempCorrect() {
		return answerState == ANSWER_STATE_TEMP_CORRECT;
	}

	/**
	 * Each setter replaces the whole state, so calling setTempCorrect after setCorrect makes the
	 * question unanswered again.
	 */
	public void setTempCorrect(boolean tempCorrect) {
		answerState = tempCorrect ?  ANSWER_STATE_TEMP_CORRECT : ANSWER_STATE_TEMP_INCORRECT;
	}

	public boolean getCorrect() {
		return answerState == ANSWER_STATE_CORRECT;
	}

	public void setCorrect(boolean correct) {
		answerState = correct ? ANSWER_STATE_CORRECT : ANSWER_STATE_INCORRECT;
	}

	public FragmentPracticeExamsProxy getFragmentProxy() {
		return fragmentProxy;
	}

	public void setFragmentProxy(FragmentPracticeExamsProxy fragmentProxy) {
		this.fragmentProxy = fragmentProxy;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
