// Stands in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (play-services-maps, not
// served here): a marker to add, by its position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
