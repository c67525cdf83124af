/*
 * Holds an exam's questions, parsed from JSON through PracticeExamQuestionFactory, and steps
 * through them for the exam screen. The full constructor also reads title and subtitle, gives the
 * factory the context and fragment proxy each question needs, and shuffles the result; the lite
 * constructor only builds the list in JSON order. currentQuestionIndex is the shared cursor:
 * getNextQuestion advances it past answered questions, getCurrentQuestion reads it, and
 * saveInstanceState and restoreInstanceState carry it and the parcelable questions across a
 * recreated screen. Counts and score are recomputed from each question's answer state on every
 * call.
 */
package gov.ca.dmv.exams;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeExam {
	private String title;
	private String subtitle;
	private List<PracticeExamBaseQuestion> questions;
	/**
	 * -1 means nothing shown yet; the first getNextQuestion moves it to 0. getCurrentQuestion
	 * before that calls get(-1) and throws.
	 */
	private int currentQuestionIndex = -1;
	private Context context;
	private FragmentPracticeExamsProxy fragmentProxy;
	
	/**
	 * Leaves questions null; they arrive later through setQuestions or restoreInstanceState.
	 */
	public PracticeExam(Context context, FragmentPracticeExamsProxy fragmentProxy) {
		this.context = context;
		this.fragmentProxy = fragmentProxy;
	}
    public PracticeExam(JSONObject examJSON) {
        initializeLite(examJSON);
    }

    public PracticeExam(JSONObject examJSON, Context context, FragmentPracticeExamsProxy fragmentProxy) {
        this.context = context;
        this.fragmentProxy = fragmentProxy;
        initialize(examJSON);
    }

    /**
     * Questions built here get no context or fragment proxy and keep JSON order. A parse error is
     * logged and ends the loop, keeping the questions parsed before it.
     */
    private void initializeLite(JSONObject examJSON) {
        try {
            this.questions = new ArrayList<PracticeExamBaseQuestion>();

            PracticeExamQuestionFactory questionFactory = new PracticeExamQuestionFactory();

            JSONObject q;
            JSONArray jsonArray;

            //allow us to call this with the data of an exam
            if (examJSON.has("questions")) {
                jsonArray = examJSON.getJSONArray("questions");
            } else { //also allow us to call this with the data of all exams
                jsonArray = examJSON.getJSONObject("practiceexam").getJSONArray("questions");
            }

            int questionsLength = jsonArray.length();


            for(int i = 0; i < questionsLength; i++) {
                q = jsonArray.getJSONObject(i);

                PracticeExamBaseQuestion question = questionFactory.createQuestion(q);

                this.questions.add(question);
            }
        } catch (JSONException e) {
            Log.d("exam", e.toString());
        } catch (Exception e) {
            Log.d("exam", e.toString());

        }
    }
	 
	/**
	 * Title and subtitle are read before the list is created, so a missing one aborts with
	 * questions still null.
	 */
	private void initialize(JSONObject examJSON) {
	    
		try {

            this.title = examJSON.getString("title");
            this.subtitle = examJSON.getString("subtitle");

            this.questions = new ArrayList<PracticeExamBaseQuestion>();

            PracticeExamQuestionFactory questionFactory = new PracticeExamQuestionFactory();
          
            questionFactory.setContext(this.context);
            questionFactory.setFragmentProxy(this.fragmentProxy);

            JSONArray jsonArray;
            JSONObject q;

            //allow us to call this with the data of an exam
            if (examJSON.has("questions")) {
                jsonArray = examJSON.getJSONArray("questions");
            } else { //also allow us to call this with the data of all exams
                jsonArray = examJSON.getJSONObject("practiceexam").getJSONArray("questions");
            }

            int questionsLength = jsonArray.length();


            for(int i = 0; i < questionsLength; i++) {
                q = jsonArray.getJSONObject(i);

                PracticeExamBaseQuestion question = questionFactory.createQuestion(q);

                this.questions.add(question);
            }

	        // Reached only when every question parsed; an exception earlier skips the shuffle.
	        this.randomizeQuestions();
		} catch (JSONException e) {
			Log.d("exam", e.toString());
		} catch (Exception e) {
			Log.d("exam", e.toString());

		}	
	}

    public void randomizeQuestions() {
        Collections.shuffle(this.questions);
    }

    public void orderQuestions() {
        // Sorts ascending by id; the three-way compare gives the right sign for any int ids, where
        // subtracting them could overflow.
        Collections.sort(this.questions, new Comparator<PracticeExamBaseQuestion>() {
            @Override
            public int compare(PracticeExamBaseQuestion q1, PracticeExamBaseQuestion q2) {
                return (q1.getId()<q2.getId() ? -1 : (q1.getId()==q2.getId() ? 0 : 1));
            }
        });
    }
	
	public void setQuestions(List<PracticeExamBaseQuestion> questions) {
	    this.questions = questions;
	}
	
	/**
	 * Steps the cursor forward with wraparound, skipping answered questions. Example: with 3
	 * questions, index 2 and question 0 unanswered, the index becomes 0 and question 0 is
	 * returned. Callers need getCompleted() false first: with every question answered the loop
	 * never exits, and an empty list throws on the modulo by zero.
	 */
	public PracticeExamBaseQuestion getNextQuestion() {
	    PracticeExamBaseQuestion nextQuestion = null;
	    
	    while (nextQuestion == null || nextQuestion.getAnswered()) {
	        currentQuestionIndex = (currentQuestionIndex + 1) % questions.size();
	        nextQuestion = questions.get(currentQuestionIndex);
	    }
	    
	    return nextQuestion;
	}
	
	public PracticeExamBaseQuestion getCurrentQuestion() {
	    PracticeExamBaseQuestion currentQuestion = null;
	    
	    if (questions != null) {
	        currentQuestion = questions.get(currentQuestionIndex);
	    }
	    
	    return currentQuestion;
	}
	
	public int getQuestionCount() {
	    int count = 0;
	    
	    if (questions != null) {
	        count = questions.size();
	    }
	    
	    return count;
	}
	
	public int getAnsweredCount() {
	    int count = 0;
	    
	    if (questions != null) {
	        for (PracticeExamBaseQuestion q : questions) {
	            if (q.getAnswered()) {
	                ++count;
	            }
	        }
	    }
	    
	    return count;
	}
	
	public int getCorrectCount() {
	    int count = 0;
	    
	    if (questions != null) {
	        for (PracticeExamBaseQuestion q : questions) {
	            if (q.getCorrect()) {
	                ++count;
	            }
	        }
	    }
	    
	    return count;
	}
	
	/**
	 * Also true for an empty or null list, since both counts are 0.
	 */
	public boolean getCompleted() {
	    return getAnsweredCount() == getQuestionCount();
	}
	
	/**
	 * Share of answered questions that are correct, e.g. 3 correct of 4 answered gives 0.75.
	 * Unanswered questions do not lower it, and with nothing answered it returns 0 rather than
	 * dividing by zero.
	 */
	public double getScore() {
	    return getCorrectCount() == 0 && getAnsweredCount() == 0 ? 0 : (double) getCorrectCount() / getAnsweredCount();
	}
	
	public List<PracticeExamBaseQuestion> getQuestions() {
	    return questions;
	}
	

    /**
     * Linear scan; returns the first match or null.
     */
    public PracticeExamBaseQuestion getQuestionById(int questionId) {
        for(PracticeExamBaseQuestion question : questions) {
            if (question.getId() == questionId) {
                return question;
            }
        }
        return null;
    }

	/**
	 * One URL per answer of an image-matching question and one per image question; other types add
	 * nothing. The order follows the current question order.
	 */
	public String[] getImageUrls() {
		ArrayList<String> urlsList = new ArrayList<String>();
		
		for(int i = 0; i < questions.size(); ++i) {
			PracticeExamBaseQuestion question = questions.get(i);
			switch (question.getType()) {
			case IMAGE_MATCHING:
				{
					PracticeExamImageMatchingQuestion q = (PracticeExamImageMatchingQuestion)question;
					for(PracticeExamImageMatchingQuestionAnswer answer : q.getAnswers()) {
						urlsList.add(answer.getImageURL());
					}
				}
				break;
            case IMAGE:
                {
                    PracticeExamImageQuestion q = (PracticeExamImageQuestion)question;
                    urlsList.add(q.getImageURL());
                }
                break;
			}
				
		}
		
		return urlsList.toArray(new String[urlsList.size()]);
	}
	
	/**
	 * Saves the cursor and only those questions that implement Parcelable; others are left out of
	 * the bundle.
	 */
	public void saveInstanceState(Bundle outState) {
        outState.putInt("currentQuestionIndex", currentQuestionIndex);

	    if (questions != null) {
	        List<Parcelable> parcelableQuestions = new ArrayList<Parcelable>();
	        
	        for (PracticeExamBaseQuestion q : questions) {
	            if (q instanceof Parcelable) {
	                parcelableQuestions.add((Parcelable)q);
	            }
	        }
	        
	        outState.putParcelableArrayList("questions", (ArrayList<? extends Parcelable>) parcelableQuestions);
	    }
	}
	
	/**
	 * Restored questions are appended to any existing list, so a list already filled would hold
	 * duplicates. Each gets this exam's context and fragment proxy reattached.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
	    List<Parcelable> parcelableQuestions = savedInstanceState.getParcelableArrayList("questions");
        currentQuestionIndex = savedInstanceState.getInt("currentQuestionIndex");

	    
	    if (parcelableQuestions != null) {
	        if (questions == null) {
	            questions = new ArrayList<PracticeExamBaseQuestion>();
	        }
	        
	        for (Parcelable parcelable : parcelableQuestions) {
                if (parcelable instanceof PracticeExamBaseQuestion) {
                    PracticeExamBaseQuestion bq = (PracticeExamBaseQuestion)parcelable;
                    bq.setContext(context);
                    bq.setFragmentProxy(fragmentProxy);
                    questions.add(bq);
                }
	        }
	        // getNextQuestion starts after the index, so an unanswered question on screen is shown again
	        if (currentQuestionIndex >= 0 && !questions.get(currentQuestionIndex).getAnswered()) { currentQuestionIndex--; }
	    }
	}


}
