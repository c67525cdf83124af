package gov.ca.dmv.design;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Link span that opens its URL like URLSpan but is drawn without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link color and underline first. Only the underline is then
        // removed, so the color stays.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
