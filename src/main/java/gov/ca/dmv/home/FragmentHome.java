/*
 * Builds the home screen: it inflates the layout, loads the header image through Picasso, and
 * wires five tiles that each open a navigation position on the base activity and log an analytics
 * event. The outages panel and its toolbar icon are driven by updateMenuOptions. That method
 * resets a shared message total and asks DynamicDataHelper for office and online messages. Each
 * callback adds to the total, hides the panel and, when it got messages, rebuilds the menu through
 * updateOutagesIcon. Tapping the icon shows or hides the panel.
 */
package gov.ca.dmv.home;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.abstracts.BaseNavigationActivity;
import gov.ca.dmv.design.AccordionView;
import gov.ca.dmv.helper.AnalyticsHelper;
import gov.ca.dmv.helper.DynamicDataHelper;

public class FragmentHome extends BaseFragment {

    /**
     * Running total of valid messages from both DynamicDataHelper callbacks; updateOutagesIcon
     * reads it to decide whether to add the alert item.
     */
    private int totalMessagesCount = 0;

    private ImageView homeImage;
    private AccordionView outagesAccordion;

    private View feedbackContainer;
    /**
     * Refers to the same object as FragmentHome.this; the anonymous listeners use it to reach the
     * fragment's activity and analytics.
     */
    private final FragmentHome self = this;
    public static final String TAG = "home";
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_HOME";

    /**
     * Default constructor
     */
    public FragmentHome() {
        // Title and tag are set at construction, so they exist before the fragment is attached.
        super();
        setDisplayTitle(R.string.home);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        homeImage = (ImageView) rootView.findViewById(R.id.homeImage);
        ViewGroup homeOnlineServices = (ViewGroup) rootView.findViewById(R.id.homeOnlineServices);
        ViewGroup homePracticeExams = (ViewGroup) rootView.findViewById(R.id.homePracticeExams);
        ViewGroup homeSocial = (ViewGroup) rootView.findViewById(R.id.homeSocial);
        ViewGroup homeOffices = (ViewGroup) rootView.findViewById(R.id.homeOffices);
        ViewGroup homeVideos = (ViewGroup) rootView.findViewById(R.id.homeVideos);

        TextView homeWelcome = (TextView) rootView.findViewById(R.id.homeWelcome);
        TextView homeOnlineServicesText = (TextView) rootView.findViewById(R.id.homeOnlineServicesText);
        TextView homePracticeExamsText = (TextView) rootView.findViewById(R.id.homePracticeExamsText);
        TextView homeSocialText = (TextView) rootView.findViewById(R.id.homeSocialText);
        TextView homeOfficesText = (TextView) rootView.findViewById(R.id.homeOfficesText);
        TextView homeVideosText = (TextView) rootView.findViewById(R.id.homeVideosText);

        // fit() scales the bitmap to the ImageView's measured size, so Picasso waits for layout
        // before decoding.
        Picasso.with(context).load(R.drawable.ca_dmv_cropped).fit().into(homeImage);

        // These font family names are only requested on Jelly Bean and later; older devices keep
        // the typefaces from the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            homeWelcome.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
            homeOnlineServicesText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            homePracticeExamsText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            homeSocialText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            homeOfficesText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            homeVideosText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }

        // Each tile follows the same steps: switch to the matching navigation position, then send
        // an event named by the home prefix plus that position's label.
        homeOnlineServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.getBaseActivity().displayView(BaseNavigationActivity.NAV_POSITION_ONLINESERVICES, true);
                AnalyticsHelper.getInstance(self).navigationEvent(getString(R.string.ga_prefix_home) +
                        getBaseActivity().getLabelFromNavPosition(BaseNavigationActivity.NAV_POSITION_ONLINESERVICES));
            }
        });

        homeOffices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.getBaseActivity().displayView(BaseNavigationActivity.NAV_POSITION_OFFICES, true);
                AnalyticsHelper.getInstance(self).navigationEvent(getString(R.string.ga_prefix_home) +
                        getBaseActivity().getLabelFromNavPosition(BaseNavigationActivity.NAV_POSITION_OFFICES));
            }
        });

        homePracticeExams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.getBaseActivity().displayView(BaseNavigationActivity.NAV_POSITION_PRACTICEEXAMS, true);
                AnalyticsHelper.getInstance(self).navigationEvent(getString(R.string.ga_prefix_home) +
                        getBaseActivity().getLabelFromNavPosition(BaseNavigationActivity.NAV_POSITION_PRACTICEEXAMS));
            }
        });

        homeVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.getBaseActivity().displayView(BaseNavigationActivity.NAV_POSITION_VIDEOS, true);
                AnalyticsHelper.getInstance(self).navigationEvent(getString(R.string.ga_prefix_home) +
                        getBaseActivity().getLabelFromNavPosition(BaseNavigationActivity.NAV_POSITION_VIDEOS));
            }
        });

        homeSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.getBaseActivity().displayView(BaseNavigationActivity.NAV_POSITION_SOCIAL, true);
                AnalyticsHelper.getInstance(self).navigationEvent(getString(R.string.ga_prefix_home) +
                        getBaseActivity().getLabelFromNavPosition(BaseNavigationActivity.NAV_POSITION_SOCIAL));
            }
        });


        outagesAccordion = (AccordionView) rootView.findViewById(R.id.outagesAccordion);
        // The panel can be swiped away; a collapse fires the listener below.
        outagesAccordion.setSwipeDismissable(true);

        outagesAccordion.setOnAfterCollapse(new AccordionView.AccordionListener() {
            @Override
            public void run() {
                // After a collapse the panel is removed from the layout. setManualExpanded(true)
                // leaves it flagged expanded for when the menu icon makes it visible again.
                outagesAccordion.setVisibility(View.GONE);
                outagesAccordion.setManualExpanded(true);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void updateMenuOptions() {
        // The total restarts at zero on each call, so repeated calls do not pile up. For example,
        // 2 office and 1 online messages give 3, not 6, on a second run.
        totalMessagesCount = 0;

        // The two requests are independent, so their callbacks may arrive in either order. The
        // total only grows, so whichever callback runs last with a positive count sees the full
        // sum.
        DynamicDataHelper.getInstance(context).displayOfficesMessages(this.getView(), this.getLanguage(), true, new DynamicDataHelper.DataListener() {
            @Override
            public void run(int validMessagesCount) {
                totalMessagesCount += validMessagesCount;
                // The panel is hidden on every result; it only appears once the user taps the
                // alert icon.
                outagesAccordion.setVisibility(View.GONE);
                // A callback that reports zero leaves the menu untouched.
                if(validMessagesCount > 0) {
                    updateOutagesIcon();
                }
            }
        });

        DynamicDataHelper.getInstance(context).displayOnlineMessages(this.getView(), this.getLanguage(), true, new DynamicDataHelper.DataListener() {
            @Override
            public void run(int validMessagesCount) {
                totalMessagesCount += validMessagesCount;
                outagesAccordion.setVisibility(View.GONE);
                if(validMessagesCount > 0) {
                    updateOutagesIcon();
                }
            }
        });

    }

    private void updateOutagesIcon() {
        Activity activity = getActivity();
        if(activity != null) {
            // Clearing first keeps a single alert item when both callbacks report messages and
            // this method runs twice.
            menu.clear();
            if (totalMessagesCount > 0) {
                MenuItem alertsMenuItem = menu.add(R.string.outages_header);
                alertsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                Drawable alertsMenuItemIcon = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_info_outline_white, null);
                // MULTIPLY against the white icon yields the noticesIcon color; white times a
                // color equals that color.
                alertsMenuItemIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.noticesIcon), PorterDuff.Mode.MULTIPLY));
                alertsMenuItem.setIcon(alertsMenuItemIcon);
                alertsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Toggles between GONE and VISIBLE; any state other than VISIBLE,
                        // including INVISIBLE, becomes VISIBLE.
                        outagesAccordion.setVisibility((outagesAccordion.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                        return true;
                    }
                });
            }
        }
    }
}
