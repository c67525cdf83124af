// Stand-in for Twitter Kit's User model: the author fields that a tweet row shows.
package com.twitter.sdk.android.core.models;

public class User {
    public final String name;
    public final String screenName;

    public User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
