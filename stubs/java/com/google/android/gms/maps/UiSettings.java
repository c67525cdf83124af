// Stand-in for Google Maps' UiSettings: the switches of the map's own controls, which the renderer does not draw.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {}

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
