// Stands in for Google Maps' com.google.android.gms.maps.UiSettings (play-services-maps, not served
// here): the map's UI switches; the stand-in's panel has no toolbar to show.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
