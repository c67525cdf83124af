package gov.ca.dmv.design;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Tints the activity's status bar; the color is applied only while tinting is enabled and where the
 * platform can color the status bar (API 21+).
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // Affects only later setTintColor calls; disabling it does not reset a color already
        // applied.
        statusBarTintEnabled = enabled;
    }

    public void setTintColor(int color) {
        // Window.setStatusBarColor exists from API 21 on; below that, the call is skipped.
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }
}
