/*
 * Hosts the social tabs in a ViewPager under a SlidingTabLayout, with pages supplied by
 * SocialPagerAdapter. Feeds load lazily: the first tab's feed loads from a scroll callback at
 * startup, and each other tab's feed loads when it is first selected. Pager and adapter state are
 * written to the saved Bundle and read back in onActivityCreated.
 */
package gov.ca.dmv.social;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.design.SlidingTabLayout;

public class FragmentSocial extends BaseFragment {
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_SOCIAL";
    public static final String TAG = "social";

    private ViewPager pager;
    private SlidingTabLayout tabLayout;
    private SocialPagerAdapter adapter;

    // Allow the first tab to show once
    private boolean firstTabLoaded = false;

    public FragmentSocial() {
        setDisplayTitle(R.string.social);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, not onCreateView, so a recreated view reuses the same adapter. The
        // child fragment manager makes the tab fragments nested in this one.
        adapter = new SocialPagerAdapter(getChildFragmentManager(), getResources());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.socialPager);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.socialTabs);

        pager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every tab fragment and its view stay alive
        // and keep their loaded state while the user switches tabs.
        pager.setOffscreenPageLimit(adapter.getCount());

        // Indicator colors of the selected tabs
        tabLayout.setSelectedIndicatorColors(
            ContextCompat.getColor(context, R.color.facebookPrimary),
            ContextCompat.getColor(context, R.color.twitterPrimary),
            ContextCompat.getColor(context, R.color.instagramPrimary)
        );

        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(pager);

        // ViewPager does not call onPageSelected for the page shown at start, so the first tab is
        // caught in onPageScrolled instead.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Load the FIRST tab's feed at the first startup moment of the fragment
                if(position == 0 && positionOffset == 0 && positionOffsetPixels == 0 && !firstTabLoaded) {
                    Fragment firstTab = adapter.getItem(0);
                    if (firstTab instanceof BaseSocialFragment) {
                        BaseSocialFragment socialFragment = ((BaseSocialFragment) firstTab);

                        // The first tab calls loadFeed directly, while a selected tab goes through
                        // safeLoadFeed in performInitialLoadAtPosition.
                        if(!socialFragment.getLoaded())
                            socialFragment.loadFeed();

                    }

                    firstTabLoaded = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                performInitialLoadAtPosition(position);
            }
        });

        Log.d(TAG, "onCreateView finished");

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pager state is stored under "pager", the same key onActivityCreated reads back.
        Parcelable pagerState = pager.onSaveInstanceState();
        outState.putParcelable("pager", pagerState);
        adapter.saveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated finished");

        // Null on first creation, when there is no pager or adapter state to restore.
        if (savedInstanceState != null) {
            pager.onRestoreInstanceState(savedInstanceState.getParcelable("pager"));
            adapter.restoreInstanceState(savedInstanceState);
        }

    }

    /**
     * If the current visible page hasn't loaded feed content, do an initial load
     * @param tabPosition
     */
    private void performInitialLoadAtPosition(int tabPosition) {
        Fragment selectedTab = adapter.getItem(tabPosition);

        // Tabs that are not BaseSocialFragment have no feed and are ignored.
        if (selectedTab instanceof BaseSocialFragment) {
            BaseSocialFragment socialFragment = (BaseSocialFragment) selectedTab;

            if(!socialFragment.getLoaded())
                socialFragment.safeLoadFeed();

        }
    }
}
