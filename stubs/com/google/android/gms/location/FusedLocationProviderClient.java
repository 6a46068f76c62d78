/* Stand-in for the fused location provider (needs Google Play services, not rebuilt here): it hands on to android.location.LocationManager's GPS provider. */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS provider's last known fix, or null. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Each GPS fix reaches the callback as a LocationResult, on the given looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                callback.listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(new LocationResult(location));
                    }
                }, looper);
        return Tasks.forResult(null);
    }

    /** The callback hears of no more fixes. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        manager.removeUpdates(callback.listener);
        return Tasks.forResult(null);
    }
}
