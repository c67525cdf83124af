/*
 * A horizontal scroll view that passes every scroll position change to a single optional callback.
 * It reports the new and old left and top offsets, and does nothing when no callback has been set.
 */
package gov.ca.dmv.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CallbackHorizontalScrollView extends HorizontalScrollView {

    private ScrollChangedCallback scrollChangedCallback;

    public static final int SCROLL_DIRECTION_LEFT = -1;
    public static final int SCROLL_DIRECTION_RIGHT = 1;

    public CallbackHorizontalScrollView(Context context) {
        super(context);
    }

    public CallbackHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallbackHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (null != scrollChangedCallback)
            scrollChangedCallback.onScrollChangedCallback(l, t, oldl, oldt);
    }

    /**
     * Replaces any earlier callback; null turns the reporting off.
     */
    public void setScrollChangedCallback(ScrollChangedCallback scrollChangedCallback){
        this.scrollChangedCallback = scrollChangedCallback;
    }

    public interface ScrollChangedCallback {
        void onScrollChangedCallback(int l, int t, int oldl, int oldt);
    }
}
