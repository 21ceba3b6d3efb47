/*
 * Opens the 360 video stop deck while Host's media server runs and waits until its VideoView
 * plays. The view must play the file downloaded into filesDir/assets, whose bytes match the stub
 * under stubs/media.
 */
package com.aldenor.orpheodroidui.stop.video360

import android.widget.VideoView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StopVideo360Test {

    @Test
    fun downloadsTheVideoAndPlaysTheStoredFile() {
        val app = getApplication()
        // The media server is needed only for the download; the checks after this block run
        // without it.
        val video = Host.withMediaServer {
            Host.open(StopFactory.stopActivityIntent(app, TourMLManager.getInstance().run { getStopById(currentTour, "deck") }))
                .findViewById<VideoView>(R.id.stop_video360_video).also { Host.idleUntil { it.isPlaying } }
        }
        val file = File(app.filesDir, "assets/video360.mp4")
        assertEquals(file.path, shadowOf(video).videoPath)
        assertArrayEquals(File("stubs/media/video360.mp4").readBytes(), file.readBytes())
    }
}
