// Stand-in for Twitter Kit's TweetTimelineListAdapter: a BaseAdapter over the tweets of a Timeline, each shown in a
// plain row built in code (name, @handle, text, time). refresh() reloads; a refresh while one is running fails
// with "Request already in flight".
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TweetTimelineListAdapter extends BaseAdapter {
    protected final Context context;
    private final Timeline<Tweet> timeline;
    private final List<Tweet> tweets = new ArrayList<>();
    private boolean inFlight;

    public TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        this.context = context;
        this.timeline = timeline;
    }

    /** Reloads the timeline: on success the rows change (notifyDataSetChanged), then the callback. */
    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        if (inFlight) {
            if (callback != null) callback.failure(new TwitterException("Request already in flight"));
            return;
        }
        inFlight = true;
        timeline.next(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                inFlight = false;
                tweets.clear();
                tweets.addAll(result.data.items);
                notifyDataSetChanged();
                if (callback != null) callback.success(result);
            }

            @Override
            public void failure(TwitterException exception) {
                inFlight = false;
                if (callback != null) callback.failure(exception);
            }
        });
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    /**
     * Twitter Kit builds each row as a CompactTweetView with the author's avatar and media. Here a
     * row is a vertical LinearLayout of three TextViews, with no avatar or media. The row keeps
     * those TextViews in its tag, so a recycled convertView is refilled without being rebuilt.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView[] fields;
        View row = convertView;
        if (row == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            fields = new TextView[3];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new TextView(context);
                layout.addView(fields[i]);
            }
            fields[0].setTypeface(Typeface.DEFAULT_BOLD);
            fields[0].setTextColor(Color.BLACK);
            fields[1].setTextColor(Color.DKGRAY);
            fields[2].setTextColor(Color.GRAY);
            layout.setTag(fields);
            row = layout;
        } else {
            fields = (TextView[]) row.getTag();
        }
        Tweet tweet = tweets.get(position);
        fields[0].setText(tweet.user.name + "  @" + tweet.user.screenName);
        fields[1].setText(tweet.text);
        fields[2].setText(time(tweet.createdAt));
        return row;
    }

    private static CharSequence time(String createdAt) {
        try {
            long t = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).parse(createdAt).getTime();
            return DateUtils.getRelativeTimeSpanString(t);
        } catch (ParseException e) {
            return createdAt;
        }
    }

    public static class Builder {
        private final Context context;
        private Timeline<Tweet> timeline;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        /** The rows here have no tweet actions, so the callback is never called and not kept. */
        public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(context, timeline);
        }
    }
}
