/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (maps, only an AndroidX build served). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }
}
