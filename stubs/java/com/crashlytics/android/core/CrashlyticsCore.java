// Stand-in for Crashlytics' CrashlyticsCore: holds the listener that the Crashlytics kit tells about a crash.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final CrashlyticsListener listener;

    private CrashlyticsCore(CrashlyticsListener listener) {
        this.listener = listener;
    }

    public CrashlyticsListener getListener() {
        return listener;
    }

    public static class Builder {
        private CrashlyticsListener listener;

        public Builder listener(CrashlyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(listener);
        }
    }
}
