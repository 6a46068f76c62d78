/* Stand-in for the fused location provider (needs Google Play services, not rebuilt here): it hands on to android.location.LocationManager's GPS provider. */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
