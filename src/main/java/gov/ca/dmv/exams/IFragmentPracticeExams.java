/*
 * Exam-screen calls questions make: confirm, read autoconfirm, toggle confirm button.
 */
package gov.ca.dmv.exams;

public interface IFragmentPracticeExams {
	
	public void confirmAnswer();
	public boolean getAutoconfirm();
	public void setConfirmButtonEnabled(boolean b);
	
}
