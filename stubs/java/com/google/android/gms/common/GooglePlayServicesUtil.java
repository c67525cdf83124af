// Stand-in for Google Play services' GooglePlayServicesUtil: Play services are there (SUCCESS) unless a run says
// otherwise with setAvailability; the error helpers point at the Play services page of the store, where a fix exists.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {
    private static final Intent STORE_PAGE =
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));

    private static int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Test-only: the status that isGooglePlayServicesAvailable answers (a device without Play services). */
    public static void setAvailability(int status) {
        availability = status;
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> activity.startActivityForResult(STORE_PAGE, requestCode))
                .create();
    }

    /** Only a missing, outdated or disabled Play services (1, 2, 3) has a fix; other statuses give null. */
    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        if (errorCode < 1 || errorCode > 3) return null;
        return PendingIntent.getActivity(context, requestCode, STORE_PAGE, PendingIntent.FLAG_IMMUTABLE);
    }
}
