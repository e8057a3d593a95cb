/* Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (maps, only an AndroidX build served): a marker's image, never drawn here. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
