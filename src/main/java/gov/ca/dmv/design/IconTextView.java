package gov.ca.dmv.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import gov.ca.dmv.helper.Typefaces;

/**
 * TextView drawn in the icon font, so that an icon glyph string shows as its icon.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
        // Set after super, so it overrides any typeface or fontFamily from the XML attributes. The
        // other constructors do the same.
        setTypeface(Typefaces.getFontAwesome(context));
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typefaces.getFontAwesome(context));
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typefaces.getFontAwesome(context));
    }
}
