/* Stand-in for the fused location provider (needs Google Play services, not rebuilt here): it hands on to android.location.LocationManager's GPS provider. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    /** The LocationManager listener that hands this callback its fixes. */
    android.location.LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
