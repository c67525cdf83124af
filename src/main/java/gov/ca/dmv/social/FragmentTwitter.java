/*
 * Shows a user's tweets, without replies or retweets, in a ListView through Twitter Kit's
 * TweetTimelineListAdapter. loadFeed builds the adapter on its first call and reuses it
 * afterwards, and every call refreshes it. The loaded and loading flags and the spinner are
 * cleared both by a DataSetObserver on the adapter and by the refresh callback. The adapter field
 * outlives the view, so onCreateView reattaches it.
 */
package gov.ca.dmv.social;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

import gov.ca.dmv.R;

public class FragmentTwitter extends BaseSocialFragment {
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_TWITTER";
    public static final String TAG = "twitter";

    /**
     * Lets the anonymous callbacks below reach this fragment's loaded and loading flags.
     */
    private final FragmentTwitter self = this;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ListView listView;

    private TweetTimelineListAdapter adapter;

    public FragmentTwitter() {
        setDisplayTitle(R.string.twitter);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_twitter, container, false);

        listView = (ListView) rootView.findViewById(R.id.twitterListView);
        // A view made again for this fragment shows the timeline already loaded
        if (adapter != null)
            listView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(context, R.color.twitterPrimary),
            ContextCompat.getColor(context, R.color.textColorPrimary)
        );
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });

        Log.d(TAG, "onCreateView()");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
    }

    /**
     * Load twitter feed using the Twitter API
     * */
    @Override
    public void loadFeed() {
        if(!canLoadFeed) {
            Log.d(TAG, "canLoadFeed is false");
            return;
        }

        Log.d(TAG, "loadfeed()");

        hideSocialError();

        setLoading(true);

        // Turns the spinner on for loads not started by a pull, which would already be refreshing.
        if(swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        // Use the adapters' refresh method if possible
        if(adapter == null) {
            // Build the list adapter
            UserTimeline userTimeline = new UserTimeline.Builder()
                    .screenName(getString(R.string.twitter_handle))
                    .includeReplies(false)
                    .includeRetweets(false)
                    .build();
            adapter = new TweetTimelineListAdapter.Builder(context)
                    .setTimeline(userTimeline)
                    .setOnActionCallback(new Callback<Tweet>() {
                        @Override
                        public void success(Result<Tweet> result) {
                            Log.d(TAG, "success tweet result");
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            Log.d(TAG, "failure tweet result");
                        }
                    })
                    .build();

            // Observe data changes
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();

                    hideSocialError();

                    swipeRefreshLayout.setRefreshing(false);

                    self.setLoaded(true);
                    self.setLoading(false);
                }
            });

            // Attach adapter to twitter feed
            listView.setAdapter(adapter);
        }

        // Perform refresh
        adapter.refresh(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                Log.d(TAG, "tw refreshFeed success");

                hideSocialError();

                swipeRefreshLayout.setRefreshing(false);

                self.setLoaded(true);
                self.setLoading(false);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d(TAG, "tw refreshFeed failure - " + exception.toString());

                String exMessage = exception.getMessage();

                // Special case for handling request still in flight

                if(exMessage != null && exMessage.contains("Request already in flight")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(!self.getLoaded()) {
                                swipeRefreshLayout.setRefreshing(false);
                                self.setLoading(false);

                                displaySocialError(R.string.twitter_failload_network, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSnackbar();
                                        loadFeed();
                                    }
                                });
                            }
                        }
                    }, 5000);

                } else {
                    // Other failures stop the spinner and offer a retry at once. The loaded flag
                    // is left unchanged, so earlier tweets stay listed.
                    swipeRefreshLayout.setRefreshing(false);
                    self.setLoading(false);

                    displaySocialError(R.string.twitter_failload_network, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSnackbar();
                            loadFeed();
                        }
                    });
                }
            }
        });
    }

}
