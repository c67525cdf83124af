// Stand-in for the Android support library's SwipeRefreshLayout: a FrameLayout that shows a spinner while refreshing and asks for a refresh when its content, scrolled to the top, is pulled down.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private ProgressBar spinner;
    private int spinnerColor;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** The spinner takes the first color. */
    public void setColorSchemeColors(int... colors) {
        spinnerColor = colors.length > 0 ? colors[0] : 0;
        if (spinner != null) spinner.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && spinner == null) {
            spinner = new ProgressBar(getContext());
            spinner.setIndeterminate(true);
            if (spinnerColor != 0) spinner.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (spinner != null) spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /** Watches every touch, as the content may keep the events to itself. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && ev.getY() - downY > getHeight() / 4f) {
            View content = getChildAt(0);
            if (content != null && content != spinner && !content.canScrollVertically(-1)) {
                setRefreshing(true);
                listener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
