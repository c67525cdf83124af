/*
 * Passes updateQuestionCorrect on to the matching question given at construction, so drag
 * listeners holding it can rescore that question; the no-argument constructor leaves the question
 * unset.
 */
package gov.ca.dmv.exams;

public class PracticeExamImageMatchingQuestionProxy implements IPracticeExamImageMatchingQuestion {
    private PracticeExamImageMatchingQuestion question;

    public PracticeExamImageMatchingQuestionProxy() {}

    public PracticeExamImageMatchingQuestionProxy(PracticeExamImageMatchingQuestion question) {
        this.question = question;
    }

    @Override
    public void updateQuestionCorrect() {
        question.updateQuestionCorrect();
    }
}
