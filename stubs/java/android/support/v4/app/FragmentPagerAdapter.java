// Stand-in for the Android support library's FragmentPagerAdapter: pages are fragments added to the given manager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Each page is added once under the tag "android:switcher:<pager id>:<position>" and then kept. */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private FragmentTransaction transaction;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            if (transaction == null) transaction = manager.beginTransaction();
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primary) fragment.setMenuVisibility(false);
        return fragment;
    }

    /** Only the shown page offers a menu. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == primary) return;
        if (primary != null) primary.setMenuVisibility(false);
        primary = (Fragment) object;
        if (primary != null) primary.setMenuVisibility(true);
    }

    /** Adds the new pages at once, so their views are in the pager for its layout. */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commit();
            transaction = null;
            manager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
