package com.aldenor.orpheodroidui.triggering.manager

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object TriggerUtils {

    /**
     * Maps a list of stops to their corresponding GPSTrigger.
     *
     * @param stops              The stops to map.
     * @param defaultInnerRadius The inner radius that will be used if the stop has no inner radius defined.
     * @param defaultOuterRadius The outer radius that will be used if the stop has no outer radius defined.
     * @return A list of gps trigger
     */
    fun stopsToGpsTrigger(
        stops: List<Stop>, defaultInnerRadius: Double,
        defaultOuterRadius: Double
    ): List<GPSTrigger> {
        val triggers: MutableList<GPSTrigger> = ArrayList()
        for (stop in stops) {
            // Stops without a keycode get -1.
            val keycode = TourMLManager.getInstance().getIntProperty(stop, "keycode") ?: -1
            val latitude: Double =
                TourMLManager.getInstance().getProperty(stop, "geoposition_latitude")?.toDoubleOrNull() ?: 0.0
            val longitude: Double =
                TourMLManager.getInstance().getProperty(stop, "geoposition_longitude")?.toDoubleOrNull() ?: 0.0
            // Radii fall back to the defaults per stop, only when the property is missing or not a
            // number.
            val stopInnerRadius: Double =
                TourMLManager.getInstance().getProperty(stop, "geoposition_inner_radius")?.toDoubleOrNull()
                    ?: defaultInnerRadius
            val stopOuterRadius: Double =
                TourMLManager.getInstance().getProperty(stop, "geoposition_outer_radius")?.toDoubleOrNull()
                    ?: defaultOuterRadius
            var trigger: GPSTrigger? = null
            // A stop gets a trigger only when both coordinates parse to nonzero values. A missing
            // or unparsable coordinate becomes 0.0, so that stop is skipped.
            if (longitude != 0.0 && latitude != 0.0) {
                trigger = GPSTrigger()
                // GPSPosition takes longitude before latitude.
                trigger.position = GPSPosition(longitude, latitude)
                trigger.innerRadius = stopInnerRadius
                trigger.outerRadius = stopOuterRadius
                trigger.keycode = keycode
                trigger.stop = stop
            }
            if (trigger != null) triggers.add(trigger)
        }
        // Keeps the input order of stops. The result may be shorter than stops, and is empty for
        // an empty list.
        return triggers
    }
}
