/*
 * Opens a stop's screen. StopFactory builds the intent that carries the stop's id. When
 * ScenarioManager reports the stop as the intro of the current tour, an extra marks it as an intro
 * before the activity starts.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.scenarios.ScenarioManager

object StopLauncher {

    /** Opens the stop's screen; the tour's intro stop opens as an intro. */
    @JvmStatic
    fun openStop(activity: Activity, stop: Stop) {
        val intent = StopFactory.stopActivityIntent(activity, stop)
        if (ScenarioManager.isIntro(TourMLManager.getInstance().currentTour, stop.id)) {
            intent.putExtra(StopActivity.EXTRA_STOP_IS_INTRO, true)
        }
        activity.startActivity(intent)
    }
}
