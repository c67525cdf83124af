// Stand-in for the Crashlytics kit: notes an uncaught exception in a marker file in the app's files dir (then
// passes it on), and the next start (Fabric.with) tells the core's listener once and deletes the marker.
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String MARKER = "crashlytics-crash-marker";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        File marker = new File(context.getFilesDir(), MARKER);
        CrashHandler.install(marker);
        if (marker.delete() && core != null && core.getListener() != null) {
            core.getListener().crashlyticsDidDetectCrashDuringPreviousExecution();
        }
    }

    /** Installed once as the default handler; writes the marker named by the last start. */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private static volatile File marker;
        private final Thread.UncaughtExceptionHandler previous;

        private CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        static synchronized void install(File markerFile) {
            marker = markerFile;
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (!(current instanceof CrashHandler)) Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try (FileWriter out = new FileWriter(marker)) {
                out.write(thread.getName() + ": " + e + "\n");
            } catch (IOException ignored) {
                // the crash itself goes on to the previous handler below
            }
            if (previous != null) previous.uncaughtException(thread, e);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
