/*
 * Extends the Twitter timeline list adapter so that an optional listener hears whether the
 * timeline has loaded, judged only on the rows requested at position 0.
 */
package gov.ca.dmv.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

public class TwitterPostAdapter extends TweetTimelineListAdapter {

    /**
     * Set only after a success is reported, so failure may be reported on every position-0 call
     * until then.
     */
    private boolean timelineLoaded = false;
    private OnTimelineLoaded onTimelineLoaded;

    public TwitterPostAdapter(Context context, Timeline timeline) {
        super(context, timeline);
    }

    public TwitterPostAdapter(Context context, Timeline timeline, OnTimelineLoaded onTimelineLoaded) {
        super(context, timeline);
        this.onTimelineLoaded = onTimelineLoaded;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView = super.getView(position, view, viewGroup);
        if (!timelineLoaded && position == 0) {
            // The test is on the recycled view passed in, not on the row just built: a non-null
            // one means position 0 was drawn before.
            if (view != null) {
                if (onTimelineLoaded != null) {
                    onTimelineLoaded.onSuccess();
                    this.timelineLoaded = true;
                }
            } else {
                if (onTimelineLoaded != null) {
                    onTimelineLoaded.onFailure();
                }
            }
        }
        return itemView;
    }

    public interface OnTimelineLoaded {
        public void onSuccess();
        public void onFailure();
    }
}
