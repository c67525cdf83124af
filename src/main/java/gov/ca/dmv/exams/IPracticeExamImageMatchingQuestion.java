/*
 * Lets drag-and-drop code ask an image-matching question to recheck correctness.
 */
package gov.ca.dmv.exams;

public interface IPracticeExamImageMatchingQuestion {
	
	public void updateQuestionCorrect();
	
}
