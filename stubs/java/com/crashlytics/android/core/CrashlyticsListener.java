// Stand-in for Crashlytics' CrashlyticsListener: told at start-up that the previous run crashed.
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
