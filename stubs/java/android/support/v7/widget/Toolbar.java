// Stand-in for the Android support library's Toolbar: the framework Toolbar, whose menu view is the support ActionMenuView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import java.lang.reflect.Field;

/**
 * The library's Toolbar extends ViewGroup directly, not the framework Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installMenuView();
    }

    /**
     * Action views sit in the toolbar's menu view, and the app tests their parent against the
     * support ActionMenuView: set one up the way the framework Toolbar sets up its own, which it
     * then uses instead of making one.
     */
    private void installMenuView() {
        try {
            Class<?> base = android.widget.Toolbar.class;
            ActionMenuView menuView = new ActionMenuView(getContext());
            menuView.setPopupTheme(getPopupTheme());
            menuView.setOnMenuItemClickListener((ActionMenuView.OnMenuItemClickListener) field(base, "mMenuViewItemClickListener").get(this));
            LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.END | (field(base, "mButtonGravity").getInt(this) & Gravity.VERTICAL_GRAVITY_MASK);
            field(LayoutParams.class, "mViewType").setInt(lp, 1); // LayoutParams.SYSTEM
            field(base, "mMenuView").set(this, menuView);
            addView(menuView, lp);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
