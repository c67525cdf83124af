/*
 * Receives the Google API client connect, suspend and fail events, which the activity forwards by
 * fragment tag.
 */
package gov.ca.dmv.abstracts;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface IObservesGoogleApiConnection {
    void obsOnConnected(Bundle bundle);
    void obsOnConnectionSuspended(int i);
    void obsOnConnectionFailed(ConnectionResult connectionResult);
}
