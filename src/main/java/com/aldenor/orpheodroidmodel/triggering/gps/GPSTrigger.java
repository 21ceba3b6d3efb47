package com.aldenor.orpheodroidmodel.triggering.gps;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/**
 * A circle around a stop: entering the inner radius triggers the stop, leaving past the outer
 * radius ends it.
 */
public class GPSTrigger {
    public GPSPosition position;
    public double innerRadius;
    public double outerRadius;
    public int keycode;
    public Stop stop;
    public boolean isAlreadyTriggered;
    public boolean isEntering;
}
