// Stand-in for the Android support library's LinearSmoothScroller: the target scroller that RecyclerView.LayoutManager.startSmoothScroll runs.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

/** The list does the scrolling itself; the vector and speed are asked for by subclasses only. */
public abstract class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public LinearSmoothScroller(Context context) {}

    public abstract PointF computeScrollVectorForPosition(int targetPosition);

    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 25f / displayMetrics.densityDpi;
    }

    /**
     * Empty here; the library's one fills the Action.
     */
    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {}
}
