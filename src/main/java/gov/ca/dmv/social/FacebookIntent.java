package gov.ca.dmv.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that show a Facebook post or page (in the Facebook app or the browser, whichever handles
 * the link).
 */
public class FacebookIntent {

    /**
     * The URL is parsed as given, and nothing checks that it points to Facebook.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static class ViewPost {
        public static Intent create(Context context, String postURL) {
            return view(postURL);
        }

        public static Intent create(Context context, String pageId, String postId) {
            // Ids go in as given. For example, page "123" and post "456" give ".../123/posts/456".
            return view("https://www.facebook.com/" + pageId + "/posts/" + postId);
        }
    }

    public static class ViewPage {
        public static Intent create(Context context, String pageURL) {
            return view(pageURL);
        }
    }
}
