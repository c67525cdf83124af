/*
 * Robolectric tests of the social screen's Facebook and Twitter tabs, run against
 * ReplacementServer, which fails any request whose path is in its static failPaths set. open()
 * pins the clock, launches MainActivity, taps drawer row 5 and keeps the fragment's root view,
 * which every helper reads from. The helpers find the two ListViews, send touch drags, scroll or
 * pull to refresh, sample the tab strip's pixel colours and return the URL of whatever activity a
 * tap started. Tests that add to failPaths depend on tearDown clearing it so the failure doesn't
 * reach the next test, and most checks come after AppRun.settle so that queued work has finished.
 */
package gov.ca.dmv.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import gov.ca.dmv.AppRun;
import gov.ca.dmv.R;
import gov.ca.dmv.helper.ISO8601DateParser;
import gov.ca.dmv.main.MainActivity;
import gov.ca.dmv.stubs.ReplacementServer;

/** The social screen (drawer row 5) on the replacement server's Facebook page and Twitter timeline. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Server paths for the Facebook page and the Twitter timeline; putting either into
     * ReplacementServer.failPaths makes that tab's load fail.
     */
    private static final String GRAPH_PAGE = "/v2.8/CADMV", TIMELINE = "/1.1/statuses/user_timeline.json";
    /**
     * Both fields are set by open(), so a test must call open() before any helper that uses them.
     */
    private MainActivity activity;
    private View root;

    @After
    public void tearDown() {
        // failPaths is static and outlives the test, so it is emptied after each one.
        ReplacementServer.failPaths.clear();
    }

    private void open() throws Exception {
        // Twelve posts: page 1 has ten, page 2 (the last, without paging.next) two.
        SystemClock.setCurrentTimeMillis(ISO8601DateParser.parse("2026-12-11T20:00:00+0000").getTime());
        activity = AppRun.launch().get();
        AppRun.tapDrawerRow(activity, 5);
        // The root is looked up through the fragment's tag, so every findViewById in the helpers
        // stays inside the social fragment.
        root = activity.getSupportFragmentManager().findFragmentByTag(FragmentSocial.FRAGMENT_TAG).getView();
    }

    /**
     * Clicks the second tab, which loads Twitter the first time it is shown, then settles so the
     * timeline reply is in the list.
     */
    private void showTwitter() {
        ((ViewGroup) root.findViewById(R.id.socialTabs)).getChildAt(1).performClick();
        AppRun.settle();
    }

    private ListView facebook() {
        return root.findViewById(R.id.facebookRecyclerView);
    }

    private ListView twitter() {
        return root.findViewById(R.id.twitterListView);
    }

    /** The row of a post as the list shows it. */
    private View post(int position) {
        // Builds the row fresh from the adapter instead of taking a visible child, so posts that
        // are off screen, such as position 11, can still be checked; null means no recycled view
        // is reused.
        return facebook().getAdapter().getView(position, null, facebook());
    }

    /**
     * Runs the tap, then returns the data URI of the activity it started.
     */
    private String opened(Runnable tap) {
        tap.run();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Sends a down, a move to the midpoint, a move to the end point and an up, 50 ms apart,
     * straight to the view, so pagers and refresh layouts see a gradual drag.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void pullToRefresh(ListView list) {
        // Scrolls to the top first because SwipeRefreshLayout starts a refresh only when its child
        // can't scroll any further up; the drag then runs on that parent from y 20 down by half
        // the list height, e.g. from 20 to 320 for a 600 px list.
        scroll(list, -1);
        drag((View) list.getParent(), 100, 20, 100, 20 + list.getHeight() / 2f);
        AppRun.settle();
    }

    /** Scrolls as far as the list goes up (-1) or down (1). */
    private static void scroll(ListView list, int direction) {
        // Each step moves half the list height, e.g. 300 px for a 600 px list; the cap of 100
        // steps ends the loop even if the list never reports its end.
        for (int i = 0; i < 100 && list.canScrollVertically(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        AppRun.settle();
    }

    private static int indicatorColour(ViewGroup tabs, int tab) {
        // Draws the whole tab strip into a bitmap and reads the pixel on its bottom row at the
        // centre of the given tab; the tests compare that pixel with the tab's brand colour to see
        // which tab is marked.
        Bitmap bitmap = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(bitmap));
        View t = tabs.getChildAt(tab);
        return bitmap.getPixel((t.getLeft() + t.getRight()) / 2, tabs.getHeight() - 1);
    }

    private static int width(ImageView image) {
        // Gives 0 until a bitmap has been set, so a test can poll until Picasso has delivered the
        // image.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    private int colour(int id) {
        return activity.getColor(id);
    }

    private static String snackbarText(View tab) {
        TextView text = tab.findViewById(R.id.snackbar_text);
        // Null when the tab holds no snackbar text view, which the tests take to mean that no
        // snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void tabsShowAndEachLoadsOnceWhenFirstShown() throws Exception {
        open();
        ViewGroup tabs = root.findViewById(R.id.socialTabs);
        assertEquals(Arrays.asList("Facebook", "Twitter"), AppRun.visibleTexts(tabs));
        assertEquals(10, facebook().getCount());
        // Twitter has no adapter until its tab is first shown, so only Facebook loads on open.
        assertNull(twitter().getAdapter());
        assertEquals(colour(R.color.facebookPrimary), indicatorColour(tabs, 0));

        tabs.getChildAt(1).performClick();
        AppRun.settle();
        assertEquals(4, twitter().getCount());
        assertEquals(colour(R.color.twitterPrimary), indicatorColour(tabs, 1));

        View pager = root.findViewById(R.id.socialPager);
        // A right swipe on the pager goes back to Facebook and a left swipe returns to Twitter;
        // the indicator colour follows each change of page.
        drag(pager, 50, 300, 300, 300);
        assertEquals(colour(R.color.facebookPrimary), indicatorColour(tabs, 0));
        drag(pager, 300, 300, 50, 300);
        assertEquals(colour(R.color.twitterPrimary), indicatorColour(tabs, 1));
        // Neither refresh spinner may still be running after these loads.
        assertFalse(((SwipeRefreshLayout) twitter().getParent()).isRefreshing());
        assertFalse(((SwipeRefreshLayout) facebook().getParent()).isRefreshing());
    }

    @Test
    public void facebookPostShowsItsParts() throws Exception {
        open();
        View row = facebook().getChildAt(0);
        // Expected order of the row's texts: page name, relative and clock time from the pinned
        // clock, message, link name, link description, then reactions, comments and shares.
        assertEquals(Arrays.asList("California DMV", "3 hours ago, 5:00\u202fPM", "Skip the line: renew at www.example.gov/vr #RenewOnline",
                "Renew your registration", "Most renewals take five minutes online.", "4 reactions", "2 comments", "12 shares"),
                AppRun.visibleTexts(row));
        Spanned message = (Spanned) ((TextView) row.findViewById(R.id.message)).getText();
        // One span for the bare URL and one for the hashtag, as messageLinksAndHashtags checks in
        // detail.
        assertEquals(2, message.getSpans(0, message.length(), ClickableSpan.class).length);
        ImageView profile = row.findViewById(R.id.profilePicture);
        ImageView photo = (ImageView) ((ViewGroup) row.findViewById(R.id.mediaContainer)).getChildAt(0);
        // Picasso delivers on its own threads, so the loop settles up to 50 times and stops as
        // soon as the profile picture is 96 wide and the photo 160.
        for (int i = 0; i < 50 && !(width(profile) == 96 && width(photo) == 160); i++) {
            AppRun.settle(); // Picasso's own threads
        }
        assertEquals(96, width(profile));
        assertEquals(160, width(photo));
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilTheLast() throws Exception {
        open();
        // Reaching the end of page 1 loads page 2, so the count goes from 10 to 10 + 2 = 12.
        scroll(facebook(), 1);
        assertEquals(12, facebook().getCount());
        assertEquals("Teen drivers: take the pledge to drive safely.",
                ((TextView) post(11).findViewById(R.id.message)).getText().toString());
        // Page 2 has no next link, so scrolling to the end again adds nothing.
        scroll(facebook(), 1);
        assertEquals(12, facebook().getCount());
    }

    @Test
    public void facebookPullToRefreshStartsFromPageOne() throws Exception {
        open();
        scroll(facebook(), 1);
        assertEquals(12, facebook().getCount());
        // A refresh drops the appended page and loads page 1 again, so the count falls from 12
        // back to 10.
        pullToRefresh(facebook());
        assertEquals(10, facebook().getCount());
    }

    @Test
    public void facebookFailureShowsRetryThatLoads() throws Exception {
        ReplacementServer.failPaths.add(GRAPH_PAGE);
        open();
        // The list's parent is its SwipeRefreshLayout and that layout's parent is the tab view
        // that holds the snackbar.
        View tab = (View) facebook().getParent().getParent();
        assertEquals(activity.getString(R.string.facebook_failload_network), snackbarText(tab));
        assertEquals(0, facebook().getCount());
        // The path is cleared before Retry so that the retried request succeeds.
        ReplacementServer.failPaths.clear();
        AppRun.tapText(tab.findViewById(R.id.snackbarContainer), "Retry");
        assertEquals(10, facebook().getCount());
        assertNull(snackbarText(tab));
    }

    @Test
    public void tapsOnAPostOpenFacebookAndLinks() throws Exception {
        open();
        final View row = facebook().getChildAt(0);
        // A tap on the row opens the post, a tap on the profile picture opens the page, and the
        // two message spans open the link and the hashtag page.
        assertEquals("https://www.facebook.com/200000000000001/posts/12", opened(row::performClick));
        assertEquals("https://www.facebook.com/CADMV/", opened(row.findViewById(R.id.profilePicture)::performClick));
        final TextView message = row.findViewById(R.id.message);
        final ClickableSpan[] spans = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals("http://www.example.gov/vr", opened(() -> spans[0].onClick(message)));
        assertEquals("https://www.facebook.com/hashtag/RenewOnline", opened(() -> spans[1].onClick(message)));
    }

    @Test
    public void twitterShowsTheAccountsOwnTweets() throws Exception {
        open();
        showTwitter();
        assertEquals(4, twitter().getCount());
        List<String> first = AppRun.visibleTexts(twitter().getChildAt(0));
        // The name and the handle are separated by two spaces.
        assertEquals("California DMV  @CA_DMV", first.get(0));
        assertEquals("Skip the line: renew your vehicle registration online in minutes.", first.get(1));
        assertEquals("Our offices are closed on Friday, December 25. Online services stay open.",
                AppRun.visibleTexts(twitter().getChildAt(1)).get(1));
    }

    @Test
    public void twitterPullToRefreshReloads() throws Exception {
        ReplacementServer.failPaths.add(TIMELINE);
        open();
        showTwitter();
        // The failed timeline leaves the list empty; this test reloads by pull-to-refresh instead
        // of through Retry.
        assertEquals(0, twitter().getCount());
        ReplacementServer.failPaths.clear();
        pullToRefresh(twitter());
        assertEquals(4, twitter().getCount());
    }

    @Test
    public void twitterFailureShowsRetryThatLoads() throws Exception {
        ReplacementServer.failPaths.add(TIMELINE);
        open();
        showTwitter();
        View tab = (View) twitter().getParent().getParent();
        assertEquals(activity.getString(R.string.twitter_failload_network), snackbarText(tab));
        ReplacementServer.failPaths.clear();
        AppRun.tapText(tab.findViewById(R.id.snackbarContainer), "Retry");
        assertEquals(4, twitter().getCount());
        assertNull(snackbarText(tab));
    }

    /** What each kind of post shows, and where a tap on it leads. */
    @Test
    public void postsAreParsedByTheirType() throws Exception {
        open();
        // Fixed positions in the test feed: 1 a status, 2 a photo, 3 a video and 7 an event.
        View status = post(1), video = post(3), event = post(7), photo = post(2);
        assertEquals("https://www.facebook.com/200000000000001/posts/11", opened(status::performClick));
        assertEquals(0, ((ViewGroup) status.findViewById(R.id.mediaContainer)).getChildCount());
        assertEquals("0 shares", ((TextView) status.findViewById(R.id.shares)).getText().toString());
        // More than a day before now the date is shown with the time.
        assertEquals("Dec 10, 5:00\u202fPM", ((TextView) status.findViewById(R.id.timestamp)).getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.linkName).getVisibility());

        FrameLayout media = video.findViewById(R.id.mediaContainer);
        assertEquals(1, media.getChildCount());
        assertTrue(media.getChildAt(0) instanceof VideoView);

        assertEquals(View.GONE, photo.findViewById(R.id.linkName).getVisibility());
        assertTrue(((ViewGroup) photo.findViewById(R.id.mediaContainer)).getChildAt(0) instanceof ImageView);

        assertEquals("https://www.facebook.com/events/5/", opened(event::performClick));
        assertEquals("Saturday office hours", ((TextView) event.findViewById(R.id.linkName)).getText().toString());
        // INVISIBLE instead of GONE, so the event row keeps the space of its stats line.
        assertEquals(View.INVISIBLE, event.findViewById(R.id.statsContainer).getVisibility());
    }

    /** URLs (a bare host gets http://) and hashtags become links drawn without underline in the page colour. */
    @Test
    public void messageLinksAndHashtags() throws Exception {
        open();
        TextView message = post(5).findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, urls.length);
        assertEquals("https://www.example.gov/realid", urls[0].getURL());
        assertEquals("https://www.example.gov/realid", text.subSequence(text.getSpanStart(urls[0]), text.getSpanEnd(urls[0])).toString());
        assertEquals(colour(R.color.facebookPrimary), message.getLinkTextColors().getDefaultColor());

        Spanned first = (Spanned) ((TextView) post(0).findViewById(R.id.message)).getText();
        ClickableSpan[] spans = first.getSpans(0, first.length(), ClickableSpan.class);
        assertEquals("www.example.gov/vr", first.subSequence(first.getSpanStart(spans[0]), first.getSpanEnd(spans[0])).toString());
        assertEquals("#RenewOnline", first.subSequence(first.getSpanStart(spans[1]), first.getSpanEnd(spans[1])).toString());
        for (ClickableSpan span : spans) {
            TextPaint paint = new TextPaint();
            // Each span draws into a fresh paint here, so any underline could come only from the
            // span itself.
            span.updateDrawState(paint);
            assertFalse(paint.isUnderlineText());
        }
        Spanned plain = (Spanned) ((TextView) post(4).findViewById(R.id.message)).getText();
        // Post 4 has neither a URL nor a hashtag, so its message carries no clickable spans.
        assertEquals(0, plain.getSpans(0, plain.length(), ClickableSpan.class).length);
    }
}
