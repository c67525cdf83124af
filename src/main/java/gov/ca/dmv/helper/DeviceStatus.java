package gov.ca.dmv.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Questions about the device's current state.
 */
public class DeviceStatus {

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is still connecting, or no active network at all, counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
