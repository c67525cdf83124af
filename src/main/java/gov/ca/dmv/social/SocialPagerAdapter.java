/*
 * Supplies a view pager with two fixed tabs, a Facebook fragment then a Twitter fragment, built
 * once in the constructor and kept in an ordered list that every other method reads by position.
 * Tab titles come from string resources when a fragment implements IChangesTitle. The host calls
 * saveInstanceState and later restoreInstanceState with the same bundle, so the fragment manager
 * can hand back the same instances in the same tab order.
 */
package gov.ca.dmv.social;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gov.ca.dmv.abstracts.IChangesTitle;

import java.util.ArrayList;
import java.util.List;

public class SocialPagerAdapter extends FragmentPagerAdapter {

    /**
     * Prefix for bundle keys, giving for example socialpageradapter_fragment_count, and
     * socialpageradapter_fragment_1 for the second tab.
     */
    private static final String TAG = "socialpageradapter";

    private FragmentManager fragmentManager;
    private List<Fragment> tabFragments;
    private Resources res;

    public SocialPagerAdapter(FragmentManager fragmentManager, Resources res) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.res = res;

        this.initialize();
    }

    private void initialize() {
        tabFragments = new ArrayList<Fragment>();
        // The Fragments are created and added to the ArrayList here.
        tabFragments.add(new FragmentFacebook());
        tabFragments.add(new FragmentTwitter());
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list give null instead of throwing.
        if (position >= 0 && position < tabFragments.size()) {
            // The Fragment at the position is retrieved from the ArrayList and returned.
            return tabFragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return tabFragments.size();
    }

    @Override
    public String getPageTitle(int pageIndex) {
        // Fragments that do not implement IChangesTitle get an empty title; unlike getItem, this
        // index is not range checked.
        return (tabFragments.get(pageIndex) instanceof IChangesTitle
                ? res.getString(((IChangesTitle) tabFragments.get(pageIndex)).getDisplayTitleId())
                : "");
    }

    public void saveInstanceState(Bundle bundle) {
        int count = tabFragments.size();
        bundle.putInt(TAG + "_fragment_count", count);
        // Each fragment is stored under its list index, so restoring by the same keys rebuilds the
        // same tab order.
        for (int i = 0; i < count; i++) {
            fragmentManager.putFragment(bundle, TAG + "_fragment_" + i, tabFragments.get(i));
        }
    }

    public void restoreInstanceState(Bundle bundle) {
        int count = bundle.getInt(TAG + "_fragment_count");
        // A bundle without the count yields 0, so the fragments made in initialize are kept.
        if (count > 0) {
            tabFragments.clear();
            for (int i = 0; i < count; i++) {
                tabFragments.add(fragmentManager.getFragment(bundle, TAG + "_fragment_" + i));
            }
        }
        // Tells the pager that the list may now hold different instances.
        this.notifyDataSetChanged();
    }

}
