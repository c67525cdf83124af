package gov.ca.dmv.design;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener reporting horizontal swipes, and taps and long presses when they are allowed.
 * When neither is allowed only a swipe is consumed, so the view's own click still fires.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds are raw pixels, not dp: the distance is in px and the velocity in px per
     * second. A swipe must exceed both.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private boolean allowClick = false;
    private boolean allowLongClick = false;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (allowClick) {
                    onClick();
                }
                // Returning false when taps are not allowed leaves the tap unconsumed.
                return allowClick;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (allowLongClick) {
                    onLongClick();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without its down event, e.g. when that event
                // went elsewhere.
                if (e1 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The horizontal movement must dominate, so a mostly vertical fling is not treated
                // as a swipe.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A view without a click of its own gets the whole gesture (from its down event on), so that a
     * swipe on it can be seen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // While a click or long click is allowed, every event is consumed, so the view's own click
        // listener never fires. A true on ACTION_DOWN keeps the later MOVE and UP events coming.
        return handled || allowClick || allowLongClick
                || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !v.isClickable());
    }

    public void setAllowClick(boolean allowClick) {
        this.allowClick = allowClick;
    }

    public void setAllowLongClick(boolean allowLongClick) {
        this.allowLongClick = allowLongClick;
    }

    /**
     * The hooks do nothing by default; a subclass overrides only those it needs.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    public void onLongClick() {
    }
}
