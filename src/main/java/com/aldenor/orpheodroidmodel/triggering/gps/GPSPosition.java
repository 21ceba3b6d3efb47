/*
 * Immutable point whose constructor takes longitude first, then latitude, so arguments given
 * latitude-first end up swapped.
 */
package com.aldenor.orpheodroidmodel.triggering.gps;

public class GPSPosition {

    private final double longitude;
    private final double latitude;

    public GPSPosition(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
