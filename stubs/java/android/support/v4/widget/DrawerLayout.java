// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose children with layout_gravity start/end are drawers, shown over the dimmed content when open.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Drawers open and close at once; a touch outside an open drawer closes it. */
public class DrawerLayout extends FrameLayout {
    private final List<View> openDrawers = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(INVISIBLE);
    }

    public boolean isDrawerOpen(View drawer) {
        return openDrawers.contains(drawer);
    }

    public void openDrawer(View drawer) {
        if (isDrawerOpen(drawer)) return;
        openDrawers.add(drawer);
        drawer.setVisibility(VISIBLE);
        invalidate();
    }

    public void closeDrawer(View drawer) {
        if (!openDrawers.remove(drawer)) return;
        drawer.setVisibility(INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (View drawer : new ArrayList<>(openDrawers)) {
                if (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight()) {
                    closeDrawer(drawer);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /** Dims the content under an open drawer. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!openDrawers.isEmpty() && !isDrawer(child)) canvas.drawColor(0x99000000);
        return result;
    }
}
