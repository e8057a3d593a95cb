package com.fenroza.app.features.events.create;

import android.location.Location;
import android.os.RemoteException;

import com.fenroza.app.BitmapDescriptorFactory;
import com.fenroza.app.CameraChangeDelegate;
import com.fenroza.app.CameraChangeListener;
import com.fenroza.app.CameraUpdateFactory;
import com.fenroza.app.MapDelegate;
import com.fenroza.app.Marker;
import com.fenroza.app.MarkerClickDelegate;
import com.fenroza.app.UiSettings;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Map fragment that places a marker at a given location and reports camera moves to listener, but
 * only once a marker exists.
 */
public class MapsFragment extends SupportMapFragment implements MapDelegate.MapReadyCallback,
        CameraChangeListener {

    private MapDelegate map;
    PositionListener listener;
    private Marker marker;
    final String tag = "MapsFragment kiwi";

    public interface PositionListener {
        void onPositionChanged(LatLng latLng);
    }

    @Override
    public final void onMapReady(MapDelegate map) {
        this.map = map;
        // Remote map calls throw the checked RemoteException. It is rethrown unchecked so a failed
        // setup step ends the callback instead of being ignored.
        try {
            this.map.delegate.disableMapToolBar();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        UiSettings uiSettings = this.map.getUiSettings();
        try {
            uiSettings.delegate.disableCompass();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // consumes marker clicks
        MapDelegate.MarkerClickListener markerClickListener = new MapDelegate.MarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                try {
                    // This also hides the info window that updateLocation opens when it adds a
                    // marker.
                    marker.delegate.hideInfoWindow();
                    return true;
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        };
        try {
            this.map.delegate.setOnMarkerClickListener(new MarkerClickDelegate(markerClickListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            this.map.delegate.setOnCameraChangeListener(new CameraChangeDelegate(this));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onCameraChanged(CameraPosition cameraPosition) {
        // Camera changes before the first marker is placed are not reported.
        if (marker != null) {
            // The field is read once so the null check and the call use the same listener.
            PositionListener listener = this.listener;
            if (listener != null) {
                listener.onPositionChanged(cameraPosition.a);
            }
        }
    }

    public final void updateLocation(Location location) {
        // Calls made before onMapReady are dropped, and the location is not kept for later.
        if (map == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.a_3 = latLng;
        options.b = BitmapDescriptorFactory.defaultMarker();
        options.e = true;
        options.c = true;
        options.d = false;
        // The marker is assigned before the camera move so that a camera change caused by this
        // move passes the marker check in onCameraChanged.
        marker = map.addMarker(options);
        marker.showInfoWindow();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(createCameraUpdate(latLng)));
    }

    private CameraPosition createCameraUpdate(LatLng latLng) {
        CameraPosition.a builder = new CameraPosition.a();
        builder.a = latLng;
        builder.b = 15.5f;
        return builder.a();
    }
}
