// Stand-in for Google Play services' FusedLocationProviderApi: hands on to android.location.LocationManager
// (last known fix of the enabled providers; updates from GPS or network, delivered on the main thread until
// removed or the client disconnects).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {}

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** GPS for high accuracy (or when network is off), else network, else passive. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        List<String> on = lm.getProviders(true);
        boolean gps = on.contains(LocationManager.GPS_PROVIDER), network = on.contains(LocationManager.NETWORK_PROVIDER);
        String provider = gps && (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY || !network)
                ? LocationManager.GPS_PROVIDER
                : network ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.put(listener, forward);
        // Asks for the fastest interval, whereas the fused provider aims at the request's interval
        // and only allows faster updates.
        lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward, Looper.getMainLooper());
        client.onDisconnect(() -> {
            if (listeners.remove(listener, forward)) lm.removeUpdates(forward);
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) manager(client).removeUpdates(forward);
    }
}
