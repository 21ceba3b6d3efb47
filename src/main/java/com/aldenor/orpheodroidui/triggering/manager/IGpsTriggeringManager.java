package com.aldenor.orpheodroidui.triggering.manager;

import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;

import java.util.List;

/**
 * Turns location fixes into enter and exit events on a tour's GPS triggers.
 */
public interface IGpsTriggeringManager {

    /** Builds the triggers of the tour (replacing earlier ones). */
    void init(Tour tour);

    /** Runtime permissions the manager needs before it can listen for fixes. */
    List<String> getPermissionsNeeded();

    void onDestroy();

    /** Called once the permissions of getPermissionsNeeded() are granted. */
    void onPermissionsGranted();

    void startLocationHighAccuracy();

    void startLocationLowAccuracy();

    List<GPSTrigger> getTriggers();
}
