/* Stand-in for Google Maps (needs Google Play services and a tile renderer, not rebuilt here): no tiles are drawn; the camera, zoom and long press work. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
