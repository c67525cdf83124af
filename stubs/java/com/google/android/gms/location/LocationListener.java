// Stand-in for Google Play services' fused-location LocationListener: called on the main thread with each fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
