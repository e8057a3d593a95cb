/* Stand-in for com.google.android.gms.maps.CameraUpdateFactory (maps, only an AndroidX build served). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
