// Stand-in for Google Play services' ConnectionResult: the status code that the app compares with SUCCESS.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
