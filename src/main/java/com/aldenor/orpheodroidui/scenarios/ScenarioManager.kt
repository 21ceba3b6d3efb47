package com.aldenor.orpheodroidui.scenarios

import android.content.Context
import android.widget.TextView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour

/**
 * The tour's scenario: chaining, intro, bag items, and the stops visited, kept per tour in
 * preferences.
 */
object ScenarioManager {

    private const val PREFERENCES = "scenario_"
    private const val KEY_LAST_VISITED = "last_visited"
    private const val KEY_VISITED = "visited_"

    @JvmStatic
    fun hasChaining(tour: Tour?): Boolean = TourMLManager.getInstance().getProperty(tour, "chaining") == "true"

    @JvmStatic
    fun isBagItem(stop: Stop?): Boolean = TourMLManager.getInstance().getProperty(stop, "bag_item") == "true"

    @JvmStatic
    fun isIntro(tour: Tour?, stopId: String?): Boolean =
        stopId != null && TourMLManager.getInstance().getProperty(tour, "intro_ref") == stopId

    /** Whether the stop is shown on the map, that is has a GPS position. */
    @JvmStatic
    fun hasMapMarker(tour: Tour?, stop: Stop?): Boolean =
        TourMLManager.getInstance().getProperty(stop, "geoposition_latitude")?.toDoubleOrNull() != null &&
                TourMLManager.getInstance().getProperty(stop, "geoposition_longitude")?.toDoubleOrNull() != null

    @JvmStatic
    fun isVisited(context: Context?, tourId: String, stopId: String): Boolean =
        context?.getSharedPreferences(PREFERENCES + tourId, Context.MODE_PRIVATE)
            ?.getBoolean(KEY_VISITED + stopId, false) ?: false

    /** Records the visit; a first visit also becomes the last visited stop. */
    @JvmStatic
    fun visitStop(context: Context, tour: Tour, stop: Stop) {
        if (isVisited(context, tour.id, stop.id)) return
        context.getSharedPreferences(PREFERENCES + tour.id, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_VISITED + stop.id, true)
            .putString(KEY_LAST_VISITED, stop.id)
            .apply()
    }

    /** The last stop visited for the first time, or null. */
    @JvmStatic
    fun getLastVisitedStopId(context: Context, tourId: String): String? =
        context.getSharedPreferences(PREFERENCES + tourId, Context.MODE_PRIVATE).getString(KEY_LAST_VISITED, null)

    /** Colours the next-stop button with the stop's chaining_bg_color and chaining_text_color. */
    @JvmStatic
    fun styleChainingButton(context: Context, tour: Tour?, stop: Stop?, button: TextView) {
        TourMLManager.getInstance().getColorProperty(stop, "chaining_bg_color")?.let { button.setBackgroundColor(it) }
        TourMLManager.getInstance().getColorProperty(stop, "chaining_text_color")?.let { button.setTextColor(it) }
    }
}
