/*
 * Shows a page's posts in a RecyclerView, fetching JSON from the Facebook Graph API through
 * DownloadCacheJSONTask with a five-minute cache. loadFeed requests the page fields plus its first
 * ten posts. The response then goes through initDisplayFeed, parsePostItems and parsePostItem into
 * a new FacebookPostAdapter. Scrolling to the bottom calls appendFeed, which follows nextPageURL;
 * that page's posts go through parseAppendPostItems and are added to the existing adapter.
 * nextPageURL, the page id, URL and name are written by the first load and read by the append
 * path, so appends depend on an earlier completed loadFeed.
 */
package gov.ca.dmv.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.ca.dmv.R;
import gov.ca.dmv.async.DownloadCacheJSONTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFacebook extends BaseSocialFragment {
	/**
	 * Cache lifetime in minutes handed to every DownloadCacheJSONTask here, for the first load and
	 * for each appended page alike.
	 */
	private final int feedCacheTimeInMinutes = 5;
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG_FACEBOOK";
    public static final String TAG = "facebook";

    /**
     * Lets the anonymous listeners below reach this fragment's setLoaded and setLoading.
     */
    private final FragmentFacebook self = this;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView;
    private FacebookPostAdapter adapter;
    private String facebookPageId;
    private String facebookPageURL;
    private String facebookPageName;
    /**
     * Set from the "paging.next" field of each response. A page without a next link
     * (the last one) sets it to null, which ends the paging.
     */
    private String nextPageURL;
    /**
     * The latest paging request, kept only so appendFeed can tell whether one is still running and
     * decline to start another.
     */
    private AsyncTask<String, Void, JSONObject> appendFeedTask;

    public FragmentFacebook() {
        setDisplayTitle(R.string.facebook);
        setFragmentTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebook, container, false);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(context, R.color.facebookPrimary),
            ContextCompat.getColor(context, R.color.textColorPrimary)
        );

        // A pull-to-refresh reloads the first page, which builds a new adapter and replaces
        // nextPageURL, so any appended pages are dropped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });

        // RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.facebookRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Remove old OnScrollListeners before attaching a new one just in case
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list is at its bottom, or when it is
                // too short to scroll at all. onScrolled can fire many times there, so appendFeed
                // itself must ignore repeated calls.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d(TAG, "Cannot scroll down further! Attempting to append feed...");
                    appendFeed();
                }
            }

        });

        return rootView;
    }

    @Override
    public void loadFeed() {
        // canLoadFeed comes from BaseSocialFragment; the isAdded check matters because getString
        // below needs the fragment attached to an activity.
        if( ! canLoadFeed) {
            Log.d(TAG, "canLoadFeed is false");
            return;
        } else if( ! isAdded()) {
            Log.d(TAG, "loadfeed() skip, fragment isadded() == false.");
            return;
        }

        hideSocialError();
        setLoading(true);

        if(swipeRefreshLayout != null && ! swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        // The access token is the app id and app secret string resources joined by "|".
        String appAccessToken = getString(R.string.facebook_app_id) + "|" + getString(R.string.facebook_app_secret);
        // limit(0) with summary(total_count) on reactions and comments returns only their totals,
        // not the individual entries; posts.limit(10) caps the first page at ten posts.
        String graphApiPath = "https://graph.facebook.com/v2.8/CADMV?access_token=" + appAccessToken +
                "&fields=id,name,link,picture.height(961),posts.limit(10){id,message,type,full_picture,source,link,name,description,actions,created_time,reactions.limit(0).summary(total_count),comments.limit(0).summary(total_count),shares}";

        // On a null response the error snackbar offers a retry that hides the snackbar and calls
        // loadFeed again. Loading and the spinner are cleared in both outcomes; on success
        // displayFeed has already cleared them once.
        new DownloadCacheJSONTask(context, feedCacheTimeInMinutes, new DownloadCacheJSONTask.TaskListener() {
            @Override
            public void onFinished(JSONObject response, int resultStatus) {
                Log.d(TAG, "fb onCompleted");

                if(response != null) {
                    initDisplayFeed(response);
                    self.setLoaded(true);
                } else {
                    displaySocialError(R.string.facebook_failload_network, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSnackbar();
                            loadFeed();
                        }
                    });

                    self.setLoaded(false);
                }

                self.setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphApiPath);

    }

    /**
     * If the picture object is missing or shaped differently, the exception is only logged and the
     * feed is shown with a null profile picture URL.
     */
    private void initDisplayFeed(JSONObject response) {
        List<FacebookPostItem> postItems = parsePostItems(response);

        // Set PROFILE IMAGE url if possible
        String fbProfilePictureUrl = null;
        try {
            fbProfilePictureUrl = response.getJSONObject("picture").getJSONObject("data").getString("url");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        displayFeed(postItems, fbProfilePictureUrl);
    }


    /**
     * Fills the given item in place and returns that same object. A JSONException, such as one
     * from a missing type, id or created_time, stops filling at that point: fields set before it
     * remain, and callers still add the partly filled item.
     */
    private FacebookPostItem parsePostItem(JSONObject post, FacebookPostItem item) {
        try {
            String postType = post.getString("type");

            item.setId(post.getString("id"));
            item.setType(postType);
            item.setTimestamp(post.getString("created_time"));

            // Check link field if postType is event
            if(postType.toLowerCase().equals("event") && post.has("link")) {
                item.setPostURL(post.getString("link"));
            }
            // Check "Comment", "Like", "Share" in actions field array if user can perform these actions (actions array)
            else if (post.has("actions")) {
                JSONArray postActions = post.getJSONArray("actions");
                if(postActions.length() > 0) {
                    JSONObject firstActionObject = postActions.getJSONObject(0);
                    String firstActionName = firstActionObject.getString("name");
                    if(firstActionName.equals("Comment") || firstActionName.equals("Like") || firstActionName.equals("Share"))
                        item.setPostURL(firstActionObject.getString("link"));
                }
            }

            // Set message if it is present
            if(post.has("message")) {
                item.setMessage(post.getString("message"));
            }

            // Set video url if it is present
            if(post.has("source") && postType.equals("video")) {
                item.setPostVideoURL(post.getString("source"));
            }

            // Set post name if it is present
            if(post.has("name") && (postType.toLowerCase().equals("link") || postType.toLowerCase().equals("event"))) {
                item.setLinkName(post.getString("name"));
            }

            // Set post description if it is present
            if(post.has("description") && (postType.toLowerCase().equals("link") || postType.toLowerCase().equals("event"))) {
                item.setLinkDescription(post.getString("description"));
            }

            // Set postPictureURL if it is present
            if (post.has("full_picture") && (postType.equals("photo") || postType.equals("link") || postType.equals("event")))
                item.setPostPictureURL(post.getString("full_picture"));

            // post reactions
            if(post.has("reactions")) {
                // Reactions and comments read summary.total_count, matching the summary-only
                // fields requested in loadFeed; shares carries its total directly in "count".
                item.setReactions(post.getJSONObject("reactions").getJSONObject("summary").getInt("total_count"));
            }

            // post comments
            if(post.has("comments")) {
                item.setComments(post.getJSONObject("comments").getJSONObject("summary").getInt("total_count"));
            }

            // post shares
            if(post.has("shares")) {
                item.setShares(post.getJSONObject("shares").getInt("count"));
            }

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }

        return item;
    }

    /**
     * The page id, link and name are required. If any is missing, the exception is caught and an
     * empty list is returned. An exception part way through the posts returns only the items
     * already added.
     */
    private List<FacebookPostItem> parsePostItems(JSONObject data) {
        List<FacebookPostItem> postItems = new ArrayList<FacebookPostItem>();

        try {
            if (data != null) {

                facebookPageId = data.getString("id");
                facebookPageURL = data.getString("link");

                String name = data.getString("name");
                facebookPageName = name;

                JSONObject postsObject = data.getJSONObject("posts");

                // A last page has no next link.
                nextPageURL = postsObject.getJSONObject("paging").optString("next", null);

                JSONArray posts = postsObject.getJSONArray("data");

                FacebookPostItem item;
                int postsLength = posts.length();
                for(int i = 0; i < postsLength; i++) {
                    item = new FacebookPostItem();
                    // Every item carries the page name, read once from the response.
                    item.setName(name);

                    JSONObject post = posts.getJSONObject(i);
                    parsePostItem(post, item);

                    postItems.add(item);
                }
            } else {
                Log.d(TAG, "response.getJSONObject is null");
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return postItems;
    }

    /**
     * Always builds a new adapter, so a reload discards posts that earlier appends had added to
     * the old one.
     */
    private void displayFeed(List<FacebookPostItem> postItems, String fbProfilePictureUrl) {
        adapter = new FacebookPostAdapter(getActivity(), postItems, fbProfilePictureUrl);
        adapter.setFacebookPageId(facebookPageId);
        adapter.setFacebookPageURL(facebookPageURL);

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setRefreshing(false);
        setLoaded(true);
        setLoading(false);
    }

    /**
     * Does nothing while nextPageURL is null, which is the case before the first load and after
     * the last page.
     */
    private void appendFeed() {
        if(nextPageURL != null) {
            // If this task has already started and isn't finished, don't make a new request.
            if (appendFeedTask != null && appendFeedTask.getStatus() != AsyncTask.Status.FINISHED) {
                Log.d(TAG, "Could not start new appendFeedTask. Request is already in flight.");
            } else {
                // A null response is ignored without an error. nextPageURL stays the same, so the
                // next time the list reaches its bottom, the same page is requested again.
                appendFeedTask = new DownloadCacheJSONTask(context, feedCacheTimeInMinutes, new DownloadCacheJSONTask.TaskListener() {
                    @Override
                    public void onFinished(final JSONObject jsonObject, int resultStatus) {
                        Log.d(TAG, "fb onAppendCompleted");

                        if (jsonObject != null) {
                            // The no-argument Handler binds to the looper of the thread running
                            // onFinished, so parsing and display run after this callback returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    initDisplayAppendFeed(jsonObject);
                                }
                            });
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextPageURL);
            }
        }
    }

    /**
     * Mirrors parsePostItems for a paging response. Here "paging" and "data" sit at the top level
     * with no page fields, so the name saved by the first load is used instead. Missing "paging"
     * throws before any post is read and returns an empty list.
     */
    private List<FacebookPostItem> parseAppendPostItems(JSONObject jsonObject) {
        List<FacebookPostItem> postItems = new ArrayList<FacebookPostItem>();

        try {
            if (jsonObject != null) {
                // Replaces nextPageURL; the last page has no next link, which sets it to null.
                nextPageURL = jsonObject.getJSONObject("paging").optString("next", null);

                JSONArray posts = jsonObject.getJSONArray("data");
                FacebookPostItem item;
                int postsLength = posts.length();
                for(int i = 0; i < postsLength; i++) {
                    item = new FacebookPostItem();
                    item.setName(facebookPageName);

                    JSONObject post = posts.getJSONObject(i);
                    parsePostItem(post, item);

                    postItems.add(item);
                }
            } else {
                Log.d(TAG, "response.getJSONObject is null");
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return postItems;
    }

    private void initDisplayAppendFeed(JSONObject jsonObject) {
        List<FacebookPostItem> postItems = parseAppendPostItems(jsonObject);
        displayAppendFeed(postItems);
    }

    private void displayAppendFeed(List<FacebookPostItem> postItems) {
        // Adds to the list returned by getItems and then redraws all rows. This relies on the
        // adapter built by displayFeed.
        adapter.getItems().addAll(postItems);
        adapter.notifyDataSetChanged();
    }
}
