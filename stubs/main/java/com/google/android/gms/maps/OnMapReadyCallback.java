/* Stand-in for com.google.android.gms.maps.OnMapReadyCallback (maps, only an AndroidX build served). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
