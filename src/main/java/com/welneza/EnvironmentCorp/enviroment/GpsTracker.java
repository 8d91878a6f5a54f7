/*
 * Reads a one-time position from the fixes the location providers already hold, without asking for
 * new updates. The position is taken once, in the constructor, and never refreshed afterwards.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position when it is built: the newest last-known fix of the GPS and network
 * providers, or 0, 0 when neither has one.
 */
public class GpsTracker {
    /**
     * These stay 0 when no enabled provider has a fix.
     */
    private double latitude = 0;
    private double longitude = 0;

    @SuppressLint("MissingPermission")
    public GpsTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A disabled provider is skipped, so its old fix is never used.
            if (!lm.isProviderEnabled(provider)) {
                continue;
            }
            Location location = lm.getLastKnownLocation(provider);
            // The newer fix wins: a GPS fix at time 1000 and a network fix at time 2000 give the
            // network fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
