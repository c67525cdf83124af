/*
 * A ScrollView that hands each onScrollChanged to the callback set through
 * setScrollChangedCallback, after the base class has handled it.
 */
package gov.ca.dmv.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical twin of CallbackHorizontalScrollView: reports every scroll-offset change, with itself,
 * to a single optional callback.
 */
public class CallbackScrollView extends ScrollView {

    private ScrollChangedCallback scrollChangedCallback;

    public CallbackScrollView(Context context) {
        super(context);
    }

    public CallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallbackScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's scroll state is already updated when the
        // callback sees it. l and t are the new horizontal and vertical offsets, and oldl and oldt
        // are the previous ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null)
            scrollChangedCallback.onScrollChangedCallback(this, l, t, oldl, oldt);
    }

    /**
     * Passing null stops the callbacks, and a new callback replaces the old one.
     */
    public void setScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
        this.scrollChangedCallback = scrollChangedCallback;
    }

    public interface ScrollChangedCallback {
        void onScrollChangedCallback(CallbackScrollView view, int l, int t, int oldl, int oldt);
    }
}
