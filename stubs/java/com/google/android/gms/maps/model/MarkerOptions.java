// Stand-in for Google Maps' MarkerOptions: what a marker is added with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The renderer draws no marker icons. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /** Nothing drags markers on the renderer. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
