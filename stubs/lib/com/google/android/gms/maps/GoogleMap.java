// Stands in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps, not served
// here): keeps its markers and camera and writes them on SupportMapFragment's text panel.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final TextView panel;
    private final UiSettings uiSettings = new UiSettings();
    private final List<LatLng> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView panel) {
        this.panel = panel;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Returns nothing here, while the library's addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options.getPosition());
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append(String.format(Locale.US, "%.6f, %.6f (zoom %.0f)", camera.target.latitude, camera.target.longitude, camera.zoom));
        }
        for (LatLng marker : markers) {
            text.append(String.format(Locale.US, "\n\u25BC %.6f, %.6f", marker.latitude, marker.longitude));
        }
        panel.setText(text.toString().trim());
    }
}
