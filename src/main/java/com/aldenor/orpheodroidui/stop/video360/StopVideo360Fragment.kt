/*
 * Plays the stop's "video360" asset in the layout's VideoView through a StopVideo360Component
 * built in onViewCreated. pause, resume and clear forward to that component and do nothing while
 * it is null, which is the case before the view exists or when the stop is missing.
 */
package com.aldenor.orpheodroidui.stop.video360

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment

/*
 * Plays the stop's "video360" asset.
 */
open class StopVideo360Fragment : StopFragment() {

    companion object {
        const val USAGE_VIDEO360 = "video360"
    }

    protected var stopVideo360Component: StopVideo360Component? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.stop_video360, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a stop, onCreate left dataPersistence unset.
        val stop = mStop ?: return

        val component = StopVideo360Component(view.context, dataPersistence, view.findViewById<VideoView>(R.id.stop_video360_video))
        stopVideo360Component = component
        // A stop without this asset still keeps the component, so pause and resume reach an idle
        // VideoView.
        TourMLManager.getInstance().getAsset(mTour, stop, USAGE_VIDEO360)?.let { component.start(it) }
    }

    override fun pause() {
        stopVideo360Component?.pause()
    }

    override fun resume() {
        stopVideo360Component?.resume()
    }

    override fun clear() {
        stopVideo360Component?.release()
    }

    override fun refresh() {}

    /**
     * Landscape only, turned by the sensor to either side.
     */
    override fun preferredScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}
