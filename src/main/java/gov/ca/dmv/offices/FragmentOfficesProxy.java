/*
 * Implements IFragmentOffices by passing each call straight to a wrapped FragmentOffices and
 * returning its result unchanged. The no-argument constructor leaves the target null, so the
 * package-visible field must be set before any method is called.
 */
package gov.ca.dmv.offices;

public class FragmentOfficesProxy implements IFragmentOffices {

    /**
     * Target of every delegated call; set by the parameter constructor or directly within the
     * package.
     */
    FragmentOffices fragment;

    /**
     * Default constructor
     */
    public FragmentOfficesProxy() {

    }

    /**
     * Parameter constructor
     *
     * @param fragment FragmentOffices
     */
    public FragmentOfficesProxy(FragmentOffices fragment) {
        this.fragment = fragment;
    }

    @Override
    public void sortByNameSwipe() {
        fragment.sortByNameSwipe();
    }

    @Override
    public void sortByDistanceSwipe() {
        fragment.sortByDistanceSwipe();
    }

    @Override
    public void scrollToItemPosition(int position) {
        fragment.scrollToItemPosition(position);
    }

    @Override
    public void smoothScrollToItemPosition(int position) {
        fragment.smoothScrollToItemPosition(position);
    }

    @Override
    public void showDetailsLayout(boolean animateRightToLeft, int officeNumber) {
        fragment.showDetailsLayout(animateRightToLeft, officeNumber);
    }

    @Override
    public void showMapLayout(boolean animateRightToLeft, int officeNumber) {
        fragment.showMapLayout(animateRightToLeft, officeNumber);
    }

    @Override
    public String getCurrentLanguage() {
        return fragment.getCurrentLanguage();
    }

    @Override
    public void setBackState(int backState) {
        fragment.setBackState(backState);
    }
}
