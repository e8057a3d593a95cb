/*
 * Carries one public LatLng value that callers can read or replace directly.
 */
package com.fenroza.app;

import com.google.android.gms.maps.model.LatLng;

public final class LocationHolder {
    public LatLng latLng;

    public LocationHolder(LatLng latLng) {
        this.latLng = latLng;
    }
}
