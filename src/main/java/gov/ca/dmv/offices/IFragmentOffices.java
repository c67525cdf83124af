package gov.ca.dmv.offices;

/**
 * Fragment Offices functions
 */
public interface IFragmentOffices {

    /**
     * Execute sort by name swipe
     */
    void sortByNameSwipe();

    /**
     * Execute sort by distance swipe
     */
    void sortByDistanceSwipe();

    /**
     * Execute scroll to item position
     *
     * @param position int
     */
    void scrollToItemPosition(int position);

    /**
     * Execute smooth scroll to item position
     *
     * @param position int
     */
    void smoothScrollToItemPosition(int position);

    /**
     * Show details layout for office
     *
     * @param animateRightToLeft boolean
     * @param officeNumber       int
     */
    void showDetailsLayout(boolean animateRightToLeft, int officeNumber);

    /**
     * Show map layout for office
     *
     * @param animateRightToLeft boolean
     * @param officeNumber       int
     */
    void showMapLayout(boolean animateRightToLeft, int officeNumber);

    /**
     * Get active language
     *
     * @return String
     */
    String getCurrentLanguage();

    /**
     * Set back state
     *
     * @param backState int
     */
    void setBackState(int backState);

}
