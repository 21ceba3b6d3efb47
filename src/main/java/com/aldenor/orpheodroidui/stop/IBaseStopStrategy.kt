package com.aldenor.orpheodroidui.stop

import android.os.Bundle
import com.aldenor.orpheodroidmodel.tourml.extended.Application

/**
 * Delegate that an app may name in class_base_stop_strategy to add behaviour to every stop screen.
 */
interface IBaseStopStrategy {
    fun onCreate(savedInstanceState: Bundle?)
    fun initActivity(stopFragment: StopFragment?, application: Application?, savedInstanceState: Bundle?)
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onBackPressed()
}
