// Stand-in for the Android design library's Snackbar: a message bar with one action button, shown at the bottom of the given container.
package android.support.design.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.ca.dmv.R;

/** The text view has the id R.id.snackbar_text. */
public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final int duration;
    private final LinearLayout view;
    private final Button action;

    private Snackbar(ViewGroup parent, int textId, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        view = new LinearLayout(context);
        view.setBackgroundColor(0xFF323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        TextView text = new TextView(context);
        text.setId(R.id.snackbar_text);
        text.setText(textId);
        text.setTextColor(0xFFFFFFFF);
        view.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        action.setVisibility(View.GONE);
        view.addView(action);
    }

    /** The container is the given view if it is a ViewGroup, else its parent. */
    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent(), resId, duration);
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        action.setText(resId);
        action.setOnClickListener(listener);
        action.setVisibility(View.VISIBLE);
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() != null) return;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (parent instanceof FrameLayout) lp = new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.BOTTOM);
        parent.addView(view, lp);
        if (duration == LENGTH_LONG) view.postDelayed(this::dismiss, 2750);
    }

    public void dismiss() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
