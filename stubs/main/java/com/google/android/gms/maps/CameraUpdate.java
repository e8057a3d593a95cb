/* Stand-in for com.google.android.gms.maps.CameraUpdate (maps, only an AndroidX build served): a camera move. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
