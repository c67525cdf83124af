package gov.ca.dmv.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces loaded from the app's assets, each loaded once and then shared.
 */
public class Typefaces {
    private static final String FONT_AWESOME = "fontawesome-webfont.ttf";

    private static Typeface fontAwesome;

    /**
     * The icon font in which the icon_* strings and the feeds' "faicon" glyphs are drawn.
     */
    public static synchronized Typeface getFontAwesome(Context context) {
        // synchronized keeps two callers from both creating the font. Every caller gets the assets
        // of the application context.
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_AWESOME);
        }
        return fontAwesome;
    }
}
