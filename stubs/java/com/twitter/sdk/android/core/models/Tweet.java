// Stand-in for Twitter Kit's Tweet model: the fields that a tweet row shows (createdAt in the API's format,
// e.g. "Wed Aug 27 13:08:45 +0000 2008").
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String createdAt;
    public final String text;
    public final User user;

    public Tweet(long id, String createdAt, String text, User user) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }
}
