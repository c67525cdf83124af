// Stand-in for the Android support library's ViewPager: a small view showing one page at a time, changed by a horizontal swipe or setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * All pages are made at the first measure and laid out side by side, the current one in view. Its first layout reports onPageScrolled(current, 0, 0).
 */
public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener listener;
    private PagerAdapter adapter;
    private Object[] items;
    private int current;
    private boolean firstLayout = true;
    private float downX, downY;
    private final int touchSlop;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        current = 0;
        firstLayout = true;
        dataSetChanged();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    void dataSetChanged() {
        items = null;
        requestLayout();
    }

    /** Every page stays alive here, whatever the limit. */
    public void setOffscreenPageLimit(int limit) {}

    public void addOnPageChangeListener(OnPageChangeListener l) {
        listeners.add(l);
    }

    /** Replaces the listener set by the previous call; those added with addOnPageChangeListener stay. */
    public void setOnPageChangeListener(OnPageChangeListener l) {
        listeners.remove(listener);
        listener = l;
        if (l != null) listeners.add(l);
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) return;
        current = item;
        if (items != null) adapter.setPrimaryItem(this, current, items[current]);
        requestLayout();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
    }

    private void populate() {
        if (adapter == null || items != null) return;
        items = new Object[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = adapter.instantiateItem(this, i);
        if (current < items.length) adapter.setPrimaryItem(this, current, items[current]);
        adapter.finishUpdate(this);
    }

    private int pageOf(View child) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (adapter.isViewFromObject(child, items[i])) return i;
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        int width = getDefaultSize(0, widthMeasureSpec), height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            // A view that belongs to no page is kept out of sight.
            int left = (page < 0 ? -1 - current : page - current) * width;
            child.layout(left, 0, left + width, b - t);
        }
        if (firstLayout && items != null && items.length > 0) {
            firstLayout = false;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrolled(current, 0f, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) setCurrentItem(current + (dx < 0 ? 1 : -1));
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentItem", current);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        if (adapter == null) current = bundle.getInt("currentItem");
        else setCurrentItem(bundle.getInt("currentItem"));
    }
}
