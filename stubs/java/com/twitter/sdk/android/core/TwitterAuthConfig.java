// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key (the replacement server checks the key; nothing is signed with the secret).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
