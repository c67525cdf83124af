/*
 * A vertical LinearLayoutManager whose smooth scroll estimates the distance from the first visible
 * row, scales the speed to the screen height and, once the target row is laid out, scrolls it to
 * the top and silently expands the AccordionView inside it. setRecyclerView must be called before
 * smoothScrollToPosition, because the distance estimate reads children from the stored field.
 */
package gov.ca.dmv.design;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "ScrollingLLM";
    private final ScrollingLinearLayoutManager self = this;

    private final int duration;
    private Context context;
    private RecyclerView recyclerView;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
        this.context = context;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // Only the y component is set, so this scroller assumes a vertical list.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                int yDelta = calculateCurrentDistanceToPosition(targetPosition);
                return new PointF(0, yDelta);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The screen height converted to dp and back gives roughly its height in pixels,
                // so one pixel takes 150 divided by that height in ms. On a 1920 pixel screen that
                // is about 0.078 ms per pixel, so scrolling one screen takes about 150 ms.
                return 150f / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) (displayMetrics.heightPixels / displayMetrics.density), displayMetrics);
            }

            @Override
            protected void onTargetFound(final View targetView, RecyclerView.State state, Action action) {
                super.onTargetFound(targetView, state, action);
                // Posting delays the extra work until after the scroller has finished its own
                // target handling. The recyclerView used here is the method parameter, not the
                // field.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollItemToTop(targetView);
                        expandItemAccordion(targetView);
                    }
                });
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    // calculates the estimated scroll distance to the target position from our first visible child
    private int calculateCurrentDistanceToPosition(int targetPosition) {
        View firstVisibleChild = recyclerView.getChildAt(0);
        int itemHeight = firstVisibleChild.getHeight();
        int currentPosition = recyclerView.getChildPosition(firstVisibleChild);
        int distanceInPixels = (targetPosition - currentPosition) * itemHeight;
        if (distanceInPixels == 0) {
            distanceInPixels = (int) Math.abs(firstVisibleChild.getY());
        }
        return distanceInPixels;
    }

    /**
     * Scrolls by the target's decorated top minus the current scrollY. For example, a top of 300
     * with scrollY 0 scrolls down by 300, bringing the row to the top. stopScroll first ends the
     * scroll still in progress so that the two don't compete.
     */
    private void scrollItemToTop(final View targetView) {
        int currentY = recyclerView.getScrollY();
        int endY = self.getDecoratedTop(targetView);

        int dyScroll = (currentY-endY);

        recyclerView.stopScroll();
        recyclerView.smoothScrollBy(0, -dyScroll);
    }

    /**
     * Only the first child of the row's root is checked. setManualExpanded opens it without firing
     * any of the accordion's expand listeners.
     */
    private void expandItemAccordion(final View targetView) {
        if(targetView instanceof ViewGroup) {
            final ViewGroup targetViewGroup = (ViewGroup)targetView;
            final View firstChild = targetViewGroup.getChildAt(0);
            if(firstChild!=null && firstChild instanceof AccordionView) {
                final AccordionView accordionView = (AccordionView)firstChild;
                accordionView.setManualExpanded(true);
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
