/*
 * Forwards the three IFragmentPracticeExams calls to a FragmentPracticeExams held by reference, so
 * questions can reach the fragment through this object.
 */
package gov.ca.dmv.exams;

public class FragmentPracticeExamsProxy implements IFragmentPracticeExams {
	
	FragmentPracticeExams fragment;
	
	/**
	 * Leaves the fragment null, so any forwarded call then throws NullPointerException.
	 */
	public FragmentPracticeExamsProxy() {
	}
	
	public FragmentPracticeExamsProxy(FragmentPracticeExams fragmentPracticeExams) {
		this.fragment = fragmentPracticeExams;
	}

	@Override
	public void confirmAnswer() {
		this.fragment.confirmAnswer();
	}

	@Override
	public boolean getAutoconfirm() {
		return this.fragment.getAutoconfirm();
	}

	@Override
	public void setConfirmButtonEnabled(boolean b) {
		this.fragment.setConfirmButtonEnabled(b);
	}

}
