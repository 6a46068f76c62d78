/* Stand-in for Google Maps (needs Google Play services and a tile renderer, not rebuilt here): no tiles are drawn; the camera, zoom and long press work. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Keeps the camera; SupportMapFragment's view reports gestures to it. */
public class GoogleMap {
    private static final float MAX_ZOOM = 21;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapLongClickListener longClickListener;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** A long press: the point under it is the camera target, at the middle of the view. */
    void longPress() {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(camera.target);
        }
    }

    /** A double tap: one zoom level closer. */
    void zoomIn() {
        camera = new CameraPosition(camera.target, Math.min(MAX_ZOOM, camera.zoom + 1));
    }
}
