package gov.ca.dmv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import gov.ca.dmv.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: Surefire runs it only when asked with -Dtest=Start).
 * Starts the app in Robolectric, prints the toolbar title and the texts on the screen, and writes
 * a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Run with -Dstart.spanish=true to store the Spanish setting before launch.
        if (Boolean.getBoolean("start.spanish")) {
            AppRun.storeSpanish(true);
        }
        MainActivity activity = AppRun.launch().get();
        // This is a drawer position. 0, the default, taps no row.
        int screen = Integer.getInteger("start.screen", 0);
        if (screen > 0) {
            AppRun.tapDrawerRow(activity, screen);
        }
        // Images arrive in Picasso's batches on the main looper's clock: let a few seconds pass.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 300 ms give three seconds of looper time, with a settle after each
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            AppRun.settle();
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + activity.getToolbar().getTitle());
        for (String text : AppRun.visibleTexts(window)) {
            // Each text is printed on one line.
            System.out.println("  " + text.replace('\n', ' '));
        }
        // The window must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream makes no directories.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}
