/*
 * setViewPager builds the tabs once from the adapter and hooks a listener into the pager. That
 * listener stores the current page and its swipe fraction in scrollPosition and scrollOffset and
 * then invalidates, and onDraw reads both to place the indicator. Tabs are built only in
 * setViewPager, so later changes to the adapter's count or titles do not appear until it is called
 * again.
 */
package gov.ca.dmv.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager, titled with the adapter's page titles. A tab tap shows
 * its page, a line in the page's indicator color follows the pager, and the pager's page events are
 * passed on to the listener set here.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int[] indicatorColors = {0xff000000};
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int scrollPosition;
    /**
     * Fraction of the way from the tab at scrollPosition toward the next one, as the pager reports
     * it while swiping.
     */
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Three density-independent pixels, rounded, for example 9 pixels at density 3.0.
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * The tab at position i uses colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are removed first, so a second call replaces the row instead of appending to
        // it. A null pager leaves the row empty.
        removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                invalidate();
                if (onPageChangeListener != null)
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                scrollPosition = position;
                scrollOffset = 0;
                invalidate();
                if (onPageChangeListener != null)
                    onPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null)
                    onPageChangeListener.onPageScrollStateChanged(state);
            }
        });

        PagerAdapter adapter = pager.getAdapter();
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        // The pager needs its adapter before this call, because getCount is called on it directly.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // With even distribution each tab gets width 0 and weight 1, so the tabs share the row
            // equally. Otherwise each tab is as wide as its title plus padding.
            // setDistributeEvenly therefore affects only tabs built after it is called.
            addView(tab, distributeEvenly
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When there are no tabs, or scrollPosition is past the last one, there is nothing to draw
        // under.
        View tab = getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            // Both edges move toward the next tab. With tab 0 at 0–100, tab 1 at 100–250 and an
            // offset of 0.4, left = 0 + 0.4×100 = 40 and right = 100 + 0.4×150 = 160.
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        // The color belongs to the left-hand page of a swipe, so it switches only when
        // scrollPosition changes.
        indicatorPaint.setColor(indicatorColors[scrollPosition % indicatorColors.length]);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
