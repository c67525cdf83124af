package gov.ca.dmv.design;

import android.text.style.ClickableSpan;

/**
 * Clickable span over a piece of text (e.g. a hashtag) that the subclass opens in onClick.
 */
public abstract class TextLinkSpannable extends ClickableSpan {

    /**
     * The piece of text the span covers, for the subclass to act on in onClick.
     */
    protected final String text;

    public TextLinkSpannable(String text) {
        this.text = text;
    }
}
