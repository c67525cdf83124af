// Stand-in for Twitter Kit's UserTimeline: reads a user's tweets over HTTPS from
// https://api.twitter.com/1.1/statuses/user_timeline.json with the app key of the Twitter kit given to
// Fabric.with, on the app's background pool (AsyncTask.THREAD_POOL_EXECUTOR), and answers on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

public class UserTimeline implements Timeline<Tweet> {
    private static final String URL = "https://api.twitter.com/1.1/statuses/user_timeline.json";
    private static final int COUNT = 30;

    private final String consumerKey;
    private final String screenName;
    private final boolean includeReplies, includeRetweets;

    private UserTimeline(Builder builder) {
        Twitter twitter = Fabric.getKit(Twitter.class);
        if (twitter == null) throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        consumerKey = twitter.getAuthConfig().getConsumerKey();
        screenName = builder.screenName;
        includeReplies = builder.includeReplies;
        includeRetweets = builder.includeRetweets;
    }

    /**
     * Each call fetches the same first 30 tweets, because this stub takes no position and keeps no
     * cursor, unlike Twitter Kit, whose timelines page by tweet position through next and
     * previous.
     */
    @Override
    public void next(final Callback<TimelineResult<Tweet>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                final List<Tweet> tweets = load();
                main.post(() -> callback.success(new Result<>(new TimelineResult<>(tweets))));
            } catch (IOException | JSONException e) {
                main.post(() -> callback.failure(new TwitterException(e.toString(), e)));
            }
        });
    }

    private List<Tweet> load() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL
                + "?screen_name=" + URLEncoder.encode(screenName, "UTF-8") + "&count=" + COUNT
                + "&exclude_replies=" + !includeReplies + "&include_rts=" + includeRetweets).openConnection();
        try {
            // Only the consumer key is sent here, while Twitter Kit authorizes its timeline
            // requests with a guest or user session token.
            connection.setRequestProperty("Authorization", "OAuth oauth_consumer_key=\"" + consumerKey + "\"");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " from " + URL);
            JSONArray array = new JSONArray(read(connection.getInputStream()));
            List<Tweet> tweets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i), u = t.getJSONObject("user");
                // Only these fields are read into each Tweet, so a retweet's embedded original and
                // every other field of the reply are dropped.
                tweets.add(new Tweet(t.getLong("id"), t.getString("created_at"), t.getString("text"),
                        new User(u.getString("name"), u.getString("screen_name"))));
            }
            return tweets;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public static class Builder {
        private String screenName;
        private boolean includeReplies = false, includeRetweets = true;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder includeReplies(Boolean includeReplies) {
            this.includeReplies = includeReplies;
            return this;
        }

        public Builder includeRetweets(Boolean includeRetweets) {
            this.includeRetweets = includeRetweets;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(this);
        }
    }
}
