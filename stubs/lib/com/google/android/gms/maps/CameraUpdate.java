// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps, not served
// here): where a camera move goes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
