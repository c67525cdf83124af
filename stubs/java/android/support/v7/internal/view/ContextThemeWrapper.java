// Stand-in for the Android support library's (appcompat-internal) ContextThemeWrapper: the framework ContextThemeWrapper.
package android.support.v7.internal.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
