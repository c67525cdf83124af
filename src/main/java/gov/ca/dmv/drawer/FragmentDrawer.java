package gov.ca.dmv.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import gov.ca.dmv.R;

/**
 * The navigation drawer's content: a header at list position 0, then one row per screen in the
 * order of BaseNavigationActivity's NAV_POSITION_* values, so a row's list position is its
 * navigation position.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout drawerLayout;
    private View containerView;
    private DrawerAdapter adapter;
    private FragmentDrawerListener drawerListener;
    private int selectedPosition;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * The adapter is made here, before the view: the activity selects a row while it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row order must match the NAV_POSITION_* values. Inserting a row shifts every later
        // navigation position.
        adapter = new DrawerAdapter(getActivity(), new DrawerItem[] {
                new DrawerItem(R.string.home, R.string.drawer_icon_home, R.color.colorPrimary),
                new DrawerItem(R.string.onlineservices, R.string.drawer_icon_onlineservices, R.color.colorPrimary),
                new DrawerItem(R.string.practiceexams, R.string.drawer_icon_practiceexams, R.color.colorPrimary),
                new DrawerItem(R.string.office_finder, R.string.drawer_icon_offices, R.color.colorPrimary),
                new DrawerItem(R.string.social, R.string.drawer_icon_social, R.color.colorPrimary),
                new DrawerItem(R.string.videos, R.string.drawer_icon_videos, R.color.colorPrimary),
                new DrawerItem(R.string.settings, R.string.icon_cog, R.color.colorPrimary),
                new DrawerItem(R.string.privacypolicy, R.string.drawer_icon_privacypolicy, R.color.colorPrimary)
        });
        // The adapter already exists here, so the row can be highlighted before the view is
        // created.
        if (savedInstanceState != null) {
            setItemSelected(savedInstanceState.getInt("selectedPosition"));
        }
    }

    /** The highlighted row comes back after a recreation, with the screen the activity restores. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView list = (ListView) rootView.findViewById(R.id.drawerList);

        ImageView header = new ImageView(getActivity());
        header.setImageResource(R.drawable.ca_dmv_cropped);
        header.setAdjustViewBounds(true);
        // The header is not selectable, so taps on it never reach the item click listener.
        list.addHeaderView(header, null, false);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (drawerListener != null) {
                    // position counts the header, so the first row arrives as 1, which matches its
                    // navigation position.
                    drawerListener.onDrawerItemSelected(view, position);
                }
                // The drawer closes after every row tap. setUp must have run by then, or
                // drawerLayout is still null.
                closeDrawer();
            }
        });
        return rootView;
    }

    /**
     * Makes the toolbar's navigation button open and close the drawer pane with the given id.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // The pane is looked up in the activity's layout, so setUp must run after the activity has
        // set its content view.
        containerView = getActivity().findViewById(fragmentId);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    FragmentDrawer.this.drawerLayout.openDrawer(containerView);
                }
            }
        });
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * Highlights the row of a navigation position (1 to 8); the adapter counts its rows from 0.
     */
    public void setItemSelected(int position) {
        selectedPosition = position;
        // E.g. navigation position 1 (home) highlights adapter row 0.
        adapter.setSelectedItem(position - 1);
        // Redraws the rows so the new highlight shows.
        adapter.notifyDataSetChanged();
    }
}
