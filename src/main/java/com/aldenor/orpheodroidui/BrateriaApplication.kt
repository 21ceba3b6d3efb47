package com.aldenor.orpheodroidui

import android.location.Location
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager

open class BrateriaApplication : android.app.Application() {

    /** The last location fix. */
    var location: Location? = null

    override fun onCreate() {
        super.onCreate()
        // Every screen finds the bundled tour as the current one
        TourMLManager.getInstance().loadBundledTour(this)
    }
}
