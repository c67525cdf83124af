// Stand-in for the Android support library's PagerAdapter: the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {}

    public void finishUpdate(ViewGroup container) {}

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** The pager asks for its pages again at its next layout. */
    public void notifyDataSetChanged() {
        if (pager != null) pager.dataSetChanged();
    }
}
