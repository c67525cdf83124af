// Stand-in for the Android support library's Fragment: a plain object driven by a framework fragment (Host) that hosts it.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The framework's android.app.Fragment cannot be the base class (its getActivity() and
 * getChildFragmentManager() are final and return framework types), so each support fragment is
 * driven by a {@link Host}: the framework does lifecycle, views, saved state, transactions and
 * animations, and the host hands every callback on. After a recreation the framework rebuilds the
 * host, which rebuilds its fragment from the class name kept in the host's arguments.
 */
public class Fragment {
    static final String CLASS_KEY = "android:support:class";

    Host host;
    private FragmentManager childManager;
    private boolean hasMenu;
    private boolean menuVisible = true;

    /** Returns the host of this fragment, making it on first use. */
    Host host() {
        if (host == null) {
            Bundle args = new Bundle();
            args.putString(CLASS_KEY, getClass().getName());
            host = new Host();
            host.setArguments(args);
            host.fragment = this;
        }
        return host;
    }

    public FragmentActivity getActivity() {
        return host == null ? null : (FragmentActivity) host.getActivity();
    }

    public FragmentManager getChildFragmentManager() {
        if (childManager == null) childManager = new FragmentManager(host.getChildFragmentManager());
        return childManager;
    }

    public View getView() {
        return host == null ? null : host.getView();
    }

    public Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final CharSequence getText(int resId) {
        return host.getText(resId);
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return host.getLayoutInflater();
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public final boolean isAdded() {
        return host != null && host.isAdded();
    }

    public final boolean isVisible() {
        return host != null && host.isVisible();
    }

    public final boolean isHidden() {
        return host != null && host.isHidden();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (host != null) host.setHasOptionsMenu(hasMenu);
    }

    public void setMenuVisibility(boolean menuVisible) {
        this.menuVisible = menuVisible;
        if (host != null) host.setMenuVisibility(menuVisible);
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onHiddenChanged(boolean hidden) {}

    public void onLowMemory() {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    /** The framework fragment that drives one support fragment; the saved state is shared. */
    public static class Host extends android.app.Fragment {
        Fragment fragment;

        /** The hosted fragment; after a recreation it is rebuilt from the saved class name. */
        Fragment fragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString(CLASS_KEY)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                fragment.host = this;
            }
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Fragment f = fragment();
            setHasOptionsMenu(f.hasMenu);
            setMenuVisibility(f.menuVisible);
            f.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
            // The menu was skipped while the view was missing: ask for it again.
            if (fragment.hasMenu && !isHidden()) getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            fragment.onSaveInstanceState(outState);
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            fragment.onHiddenChanged(hidden);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            fragment.onLowMemory();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            fragment.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Only once the view exists; onActivityCreated asks again.
            if (getView() != null) fragment.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Plays the transaction's tween animation (R.anim) on the view; the returned animator of the
         * same length keeps a hidden or removed view on screen until the tween ends.
         */
        @Override
        public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
            if (nextAnim == 0 || getView() == null) return null;
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            getView().startAnimation(animation);
            return ValueAnimator.ofFloat(0f, 1f).setDuration(animation.computeDurationHint());
        }
    }
}
