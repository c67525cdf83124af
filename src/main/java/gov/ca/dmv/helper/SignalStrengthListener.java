/*
 * Tracks the three most recent GSM signal strength readings and uses them to judge whether a
 * mobile data connection is good enough. The single shared instance records readings only after
 * setContext has supplied a Context, shifting each new value into a three-slot window.
 * isAcceptable compares the whole window with STRENGTH_ACCEPTABLE_CUTOFF, but only while the
 * mobile network reports that it is connected.
 */
package gov.ca.dmv.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import java.util.Arrays;

@SuppressWarnings("unused")
public class SignalStrengthListener extends PhoneStateListener {
    private static final String TAG = "SignalStrengthListener";
    private static SignalStrengthListener instance;
    public static final int STRENGTH_ACCEPTABLE_CUTOFF = 5;
    /**
     * Ordered oldest first and starting as zeros, so on a mobile connection isAcceptable returns
     * false until three readings at or above the cutoff have arrived.
     */
    private int[] lastSignalStrengths = new int[3];
    private Context context;

    public static SignalStrengthListener getInstance() {
        if (instance == null) {
            instance = new SignalStrengthListener();
        }
        return instance;
    }

    private SignalStrengthListener() {
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        if (context != null) {
            // With no network available a 0 is recorded, which is below the cutoff and so fails
            // the next three checks.
            int strength = 0;
            if (DeviceStatus.isNetworkAvailable(context)) {
                strength = signalStrength.getGsmSignalStrength();
            }

            lastSignalStrengths[0] = lastSignalStrengths[1];
            lastSignalStrengths[1] = lastSignalStrengths[2];
            lastSignalStrengths[2] = strength;

            Log.d(TAG, "lastSignalStrengths: " + Arrays.toString(lastSignalStrengths));
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns true unless mobile is connected and any of the three readings is below 5; for
     * example [6, 4, 9] gives false and [5, 7, 9] gives true. With no Context, no
     * ConnectivityManager or no mobile network info the strength check is skipped and the result
     * is true.
     */
    public boolean isAcceptable() {
        boolean result = false;
        boolean performCheckStrength = false;

        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (infoMobile != null) {
                    if (infoMobile.isConnected()) {
                        performCheckStrength = true;
                    } else {
                        performCheckStrength = false;
                        Log.d(TAG, "mobile is not connected");
                    }
                }
            }
        }

        if (performCheckStrength) {
            for (int strength : lastSignalStrengths) {
                if (strength < STRENGTH_ACCEPTABLE_CUTOFF) {
                    result = false;
                    break;
                } else {
                    result = true;
                }
            }
        } else {
            result = true;
        }

        return result;
    }
}
