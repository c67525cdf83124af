// Stand-in for Twitter Kit's Timeline: a source of timeline items.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {
    /** Loads the newest items; the callback runs on the main thread. */
    void next(Callback<TimelineResult<T>> callback);
}
