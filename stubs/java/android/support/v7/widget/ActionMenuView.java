// Stand-in for the Android support library's ActionMenuView: the framework ActionMenuView; the support Toolbar holds its menu in one.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's one extends LinearLayoutCompat instead.
 */
public class ActionMenuView extends android.widget.ActionMenuView {
    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
