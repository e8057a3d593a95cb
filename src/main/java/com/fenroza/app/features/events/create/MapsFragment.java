/*
 * Map fragment that drops a single default marker at a given location and reports the camera's
 * center to a PositionListener as the user pans. onMapReady stores the map and wires the click and
 * camera listeners. updateLocation does nothing until onMapReady has run; after that it replaces
 * any earlier marker and jumps the camera to the new spot. Camera changes are forwarded only once
 * a marker exists, so panning before the first location reports nothing.
 */
package com.fenroza.app.features.events.create;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsFragment extends SupportMapFragment implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener {

    private GoogleMap map;
    /**
     * Package-visible and never assigned in this class; onCameraChanged checks it for null before
     * each call.
     */
    PositionListener listener;
    /**
     * The one marker on the map: updateLocation removes the old marker before adding the next, so
     * at most one exists.
     */
    private Marker marker;
    final String tag = "MapsFragment kiwi";

    public interface PositionListener {
        void onPositionChanged(LatLng latLng);
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.getUiSettings().setMapToolbarEnabled(false);
        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        // consumes marker clicks
        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                // Returning true below suppresses the map's default click handling, and the info
                // window opened in updateLocation is closed here as well.
                marker.hideInfoWindow();
                return true;
            }
        };
        this.map.setOnMarkerClickListener(markerClickListener);
        this.map.setOnCameraChangeListener(this);
    }

    @Override
    public final void onCameraChanged(CameraPosition cameraPosition) {
        if (marker != null) {
            // Copied to a local so that the null check and the call use the same reference.
            PositionListener listener = this.listener;
            if (listener != null) {
                listener.onPositionChanged(cameraPosition.target);
            }
        }
    }

    public final void updateLocation(Location location) {
        if (map == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.defaultMarker());
        options.visible(true);
        options.flat(true);
        options.draggable(false);
        if (marker != null) {
            marker.remove();
        }
        marker = map.addMarker(options);
        marker.showInfoWindow();
        // moveCamera jumps to the new position without animation, centered on the marker.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(createCameraUpdate(latLng)));
    }

    private CameraPosition createCameraUpdate(LatLng latLng) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        // Every location update uses the same fixed zoom of 15.5.
        builder.zoom(15.5f);
        return builder.build();
    }
}
