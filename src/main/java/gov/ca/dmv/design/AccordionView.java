/*
 * A collapsible panel built from two inflated children: the first is a clickable header, the
 * second a body that is moved into a wrapper with a gradient overlay on top. Expansion state lives
 * in the expanded field, and each change goes through redrawHeading, which sets the header text
 * and icon, and then resizeBody, which sets the body height and overlay visibility. setExpanded
 * runs the before and after listeners around those two steps, while setManualExpanded skips them.
 * Optional swipe handling hides the whole view, either at once or after a horizontal fade.
 */
package gov.ca.dmv.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.helper.Typefaces;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AccordionView extends LinearLayout {
    private static final String TAG = "accordion";
    private final AccordionView self = this;

    ViewGroup header, body;
    RelativeLayout bodyWrapper;
    View bodyOverlay;
    TextView headerTextView;
    View headerExpandIcon;

    String headingExpandedText, headingCollapsedText;
    int headingExpandedIcon, headingCollapsedIcon;
    boolean expanded, iconable;
    private AccordionListener onBeforeExpand, onAfterExpand, onBeforeCollapse, onAfterCollapse;
    boolean swipeDismissable;

    /**
     * Reads the styled attributes by index. Missing texts fall back to "Close" and "Open", and
     * missing icons become -1, which the redraw code reads as no icon. The view then inflates its
     * generic layout into itself.
     */
    public AccordionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AccordionOptions, 0, 0);

        headingExpandedText = a.getString(0);
        if (headingExpandedText == null) headingExpandedText = "Close";

        headingCollapsedText = a.getString(2);
        if (headingCollapsedText == null) headingCollapsedText = "Open";

        headingExpandedIcon = a.getResourceId(1, -1);
        headingCollapsedIcon = a.getResourceId(3, -1);

        expanded = a.getBoolean(4, false);

        iconable = a.getBoolean(5, false);
        swipeDismissable = a.getBoolean(6, false);

        // The TypedArray has to be recycled once all seven values have been read.
        a.recycle();

        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_merger_generic, this, true);

    }

    public AccordionView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public AccordionView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects the header at index 0 and the body at index 1 of the inflated children; any
        // other order breaks the casts and the click wiring.
        header = (ViewGroup) getChildAt(0);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        body = (ViewGroup) getChildAt(1);

        // The wrapper is a RelativeLayout so that the overlay can be stacked over the body in the
        // same space.
        bodyWrapper = new RelativeLayout(getContext());
        LayoutParams bodyWrapperLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyWrapper.setLayoutParams(bodyWrapperLP);

        bodyOverlay = new View(getContext());
        // The gradient overlay stays visible only while collapsed. It fades the cut-off edge of
        // the shortened body, and tapping it expands the panel, just as a header tap does.
        bodyOverlay.setBackgroundResource(R.drawable.accordion_gradient_top);
        RelativeLayout.LayoutParams bodyOverlayLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.accordion_overlay_height));
        int bodyOverlayMargin = getResources().getDimensionPixelSize(R.dimen.lengthBorder);
        bodyOverlayLP.setMargins(
                bodyOverlayMargin, bodyOverlayMargin, bodyOverlayMargin, bodyOverlayMargin);
        bodyOverlay.setLayoutParams(bodyOverlayLP);

        bodyOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // The flag comes from the attributes read in the constructor. A swipe on the whole view
        // hides it at once, while a swipe on the body plays the fade animation first.
        if (swipeDismissable) {
            setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipeLeft() {
                    self.setVisibility(GONE);
                }

                @Override
                public void onSwipeRight() {
                    self.setVisibility(GONE);
                }
            });

            body.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipeLeft() {
                    fadeOutHorizontal(false);
                }

                @Override
                public void onSwipeRight() {
                    fadeOutHorizontal(true);
                }
            });
        }

        // The body must be removed from this layout before it is added to the wrapper, because
        // addView throws if the child already has a parent.
        addView(bodyWrapper);
        removeView(body);

        bodyWrapper.addView(body);
        // The overlay is added after the body, so it is drawn on top of it.
        bodyWrapper.addView(bodyOverlay);

        // Try to find one of the common title champs
        headerTextView = (TextView)header.findViewById(R.id.accordionTitle);
        // If that doesn't work, fall back to 2nd child
        if(headerTextView == null) {
            headerTextView = (TextView)header.getChildAt(1);
        }

        // Try to find one of the common expander icons
        headerExpandIcon = header.findViewById(R.id.accordionExpandIcon);
        // If that doesn't work, fall back to 1st child
        if(headerExpandIcon == null) {
            headerExpandIcon = header.getChildAt(0);
        }

        // Applies the initial state from the attributes without firing any expand or collapse
        // listeners.
        setManualExpanded(expanded);
    }

    public View getHeader() { return header; }
    public ViewGroup getBody() { return body; }

    public boolean getIconable() { return iconable; }
    /**
     * Only stores the flag; the header and body take it into account at the next redraw or resize.
     */
    public void setIconable(boolean _iconable) {
        iconable = _iconable;
    }

    // ACCESSORS
    public String getHeadingExpandedText() { return headingExpandedText; }
    /**
     * Not shown until redrawHeading runs, for example through setExpanded.
     */
    public void setHeadingExpandedText(String _headingExpandedText) {
        headingExpandedText = _headingExpandedText;
    }
    public String getHeadingCollapsedText() { return headingCollapsedText; }
    public void setHeadingCollapsedText(String _headingCollapsedText) {
        headingCollapsedText = _headingCollapsedText;
    }

    /**
     * When iconable, the header spans the full width while expanded and shrinks to its content
     * while collapsed. For the icon view, an ImageView gets the icon as a drawable resource, and a
     * TextView gets the FontAwesome typeface with the id used as a string resource. An icon id of
     * -1 leaves the icon unchanged.
     */
    public void redrawHeading() {
        if(iconable) {
            if (expanded) {
                header.getLayoutParams().width = MATCH_PARENT;
            } else {
                header.getLayoutParams().width = WRAP_CONTENT;
            }
        }

        if (expanded) {
            if (headerTextView != null) headerTextView.setText(headingExpandedText);

            if (headingExpandedIcon != -1 && headerExpandIcon != null) {
                if (headerExpandIcon instanceof ImageView) {
                    Drawable icon = ResourcesCompat.getDrawable(getResources(), headingExpandedIcon, null);
                    ((ImageView) headerExpandIcon).setImageDrawable(icon);
                } else if (headerExpandIcon instanceof TextView) {
                    TextView iconView = (TextView) headerExpandIcon;
                    iconView.setTypeface(Typefaces.getFontAwesome(getContext()));
                    iconView.setText(headingExpandedIcon);
                }
            }
        } else {
            if (headerTextView != null) {
                // A collapsed iconable header shows only its icon.
                if(iconable) {
                    // If we're iconable then we don't want text to show up
                    headerTextView.setText("");
                } else {
                    headerTextView.setText(headingCollapsedText);
                }
            }

            if (headingCollapsedIcon != -1 && headerExpandIcon != null) {
                if (headerExpandIcon instanceof ImageView) {
                    Drawable icon = ResourcesCompat.getDrawable(getResources(), headingCollapsedIcon, null);
                    ((ImageView) headerExpandIcon).setImageDrawable(icon);
                } else if (headerExpandIcon instanceof TextView) {
                    TextView iconView = (TextView) headerExpandIcon;
                    iconView.setTypeface(Typefaces.getFontAwesome(getContext()));
                    iconView.setText(headingCollapsedIcon);
                }
            }
        }
    }

    /**
     * When iconable, the whole wrapper is removed from layout while collapsed. Otherwise the
     * collapsed body is clipped to accordion_closed_height and shown as a preview, and expanding
     * restores WRAP_CONTENT.
     */
    private void resizeBody() {
        if(iconable) {
            if (expanded) {
                bodyWrapper.setVisibility(View.VISIBLE);
            } else {
                bodyWrapper.setVisibility(View.GONE);
            }
        }

        int bodyHeight;
        if(expanded) {
            bodyHeight = LayoutParams.WRAP_CONTENT;
        } else {
            bodyHeight = getResources().getDimensionPixelSize(R.dimen.accordion_closed_height);
        }

        final ViewGroup.LayoutParams bodyLP = body.getLayoutParams();
        bodyLP.height = bodyHeight;
        body.setLayoutParams(bodyLP);

        // The null check covers calls made before onFinishInflate has created the overlay.
        if(bodyOverlay!=null) {
            bodyOverlay.setVisibility(expanded?GONE:VISIBLE);
        }
    }

    public boolean getExpanded()
    {
        return expanded;
    }

    /**
     * The state is stored before the listeners run, so a before-listener already sees the new
     * value from getExpanded.
     */
    public void setExpanded(boolean _expanded)
    {
        expanded = _expanded;

        if(expanded)
        {
            beforeExpand();
            redrawHeading();
            resizeBody();
            afterExpand();
        }
        else
        {
            beforeCollapse();
            redrawHeading();
            resizeBody();
            afterCollapse();
        }
    }

    /**
     * Same redraw and resize as setExpanded, but none of the four listeners run. Used for the
     * initial state and for programmatic changes that should be silent.
     */
    public void setManualExpanded(boolean _expanded)
    {
        expanded = _expanded;

        if(expanded)
        {
            redrawHeading();
            resizeBody();
        }
        else
        {
            redrawHeading();
            resizeBody();
        }
    }

    public void expand () { setExpanded(true); }

    public void collapse () { setExpanded(false); }

    /**
     * Collapses silently and then runs onFinish at once on the same call; onFinish must not be
     * null.
     */
    public void collapse (AccordionListener onFinish)
    {
        setManualExpanded(false);

        onFinish.run();
    }

    /**
     * Goes through setExpanded, so header and overlay taps fire the listeners.
     */
    public void toggle () { setExpanded(!getExpanded()); }

    public static interface AccordionListener
    {
        public void run ();
    }

    /**
     * Needs onFinishInflate to have run, since header and body are used directly. A single
     * listener is shared by the view, header and body, and every swipe fades out. Turning the flag
     * off clears the touch listeners only; the click listeners stay.
     */
    public void setSwipeDismissable(boolean _swipeDismissable)
    {
        swipeDismissable = _swipeDismissable;

        if(swipeDismissable)
        {
            final OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(getContext())
            {
                @Override
                public void onSwipeLeft()
                {
                    fadeOutHorizontal(false);
                }

                @Override
                public void onSwipeRight()
                {
                    fadeOutHorizontal(true);
                }
            };

            setOnTouchListener(onSwipeTouchListener);
            header.setOnTouchListener(onSwipeTouchListener);
            body.setOnTouchListener(onSwipeTouchListener);
        }
        else
        {
            setOnTouchListener(null);
            header.setOnTouchListener(null);
            body.setOnTouchListener(null);
        }
    }

    /**
     * The set fades from the current alpha to 0 while sliding 500 pixels right or left over 250
     * ms, with the children sharing the set's interpolator. An animation moves only the drawing,
     * so the listener sets the view to GONE at the end to drop it from layout.
     */
    public void fadeOutHorizontal(boolean fadeRight)
    {
        AnimationSet set = new AnimationSet(true);
        set.setDuration(250);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                self.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation alpha = new AlphaAnimation(self.getAlpha(), 0);
        int direction = (fadeRight?500:-500);
        TranslateAnimation trans = new TranslateAnimation(0,direction,0,0);

        set.addAnimation(alpha);
        set.addAnimation(trans);

        startAnimation(set);
    }

    /**
     * Each hook runs its listener only if one has been set; setExpanded calls them in before,
     * redraw, resize, after order.
     */
    public void beforeExpand() {
        if(onBeforeExpand!=null) onBeforeExpand.run();
    }
    public void afterExpand() {
        if(onAfterExpand!=null) onAfterExpand.run();
    }
    public void beforeCollapse() {
        if(onBeforeCollapse!=null) onBeforeCollapse.run();
    }
    public void afterCollapse() {
        if(onAfterCollapse!=null) onAfterCollapse.run();
    }

    public void setOnBeforeExpand(AccordionListener _onBeforeExpand) {
        onBeforeExpand = _onBeforeExpand;
    }
    public void setOnAfterExpand(AccordionListener _onAfterExpand) {
        onAfterExpand = _onAfterExpand;
    }
    public void setOnBeforeCollapse(AccordionListener _onBeforeCollapse) {
        onBeforeCollapse = _onBeforeCollapse;
    }
    public void setOnAfterCollapse(AccordionListener _onAfterCollapse) {
        onAfterCollapse = _onAfterCollapse;
    }
}
