/* Stand-in for Google Maps (needs Google Play services and a tile renderer, not rebuilt here): no tiles are drawn; the camera, zoom and long press work. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
