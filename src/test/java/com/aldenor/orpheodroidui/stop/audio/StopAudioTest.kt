/*
 * Robolectric tests of the audio stop ship. They cover playback from the stored file, pause and
 * resume broadcasts, the position kept after the screen closes, and the download of a missing file
 * through Host's media server. The player is read through the fragment's audio component and is
 * null on a screen that has none.
 */
package com.aldenor.orpheodroidui.stop.audio

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFactory
import fr.brateria.indiana.columbus.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class StopAudioTest {

    private val app = getApplication()
    private val file = File(app.filesDir, "assets/audio.mp3")

    init { // the audio device knows the stored file only (a minute long): any other fails to play
        // Only this path is registered, so any other data source fails and a player can only run
        // on the stored file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60000, 0))
    }

    private fun open() = Host.open(StopFactory.stopActivityIntent(app,
        TourMLManager.getInstance().run { getStopById(currentTour, "ship") })) as FragmentActivity

    /**
     * The media controller of the audio fragment in stop_content; it is null once the screen has
     * released it.
     */
    private val FragmentActivity.player get() = (supportFragmentManager
        .findFragmentById(R.id.stop_content) as StopAudioFragment).stopAudioComponent.mediaPlayerController

    // Robolectric moves its clock a frame on each layout
    private fun FragmentActivity.assertAt(ms: Long) =
        assertEquals(ms.toFloat(), player!!.getCurrentPosition().toFloat(), 99f)

    /**
     * Sends a stop broadcast that carries only the given flag and no stop id, then runs the main
     * looper for a second so the screen reacts.
     */
    private fun send(flag: String) {
        app.sendBroadcast(Intent(StopActivity.BROADCAST_ACTION_STOP).putExtra(flag, true))
        idleMainLooper(1, SECONDS)
    }

    @Test
    fun playsTheStoredFileFollowsBroadcastsAndResumesWhereClosed() {
        Host.withMediaServer { Host.launch() }
        val screen = open()
        // The expected position is two seconds on: one second idling before the pause, none while
        // paused, and one second after the resume.
        val at = screen.player!!.getCurrentPosition() + 2000 // positions outlive a test
        idleMainLooper(1, SECONDS)
        send(StopActivity.BROADCAST_ACTION_STOP_PAUSE)
        send(StopActivity.BROADCAST_ACTION_STOP_RESUME)
        screen.assertAt(at)
        screen.onBackPressed()
        // Back releases the player.
        assertNull(screen.player)
        // Reopening the stop resumes at the position where the screen closed.
        open().assertAt(at)
    }

    @Test
    fun downloadsAMissingFileAndAScreenWithoutPlayerKeepsThePosition() {
        // Opens the stop while the media server runs and idles until a player exists, which needs
        // the file to be downloaded first.
        fun download() = Host.withMediaServer { open().also { Host.idleUntil { it.player != null } } }
        val screen = download()
        val at = screen.player!!.getCurrentPosition() + 1000
        idleMainLooper(1, SECONDS)
        screen.onBackPressed()
        file.delete()
        open().onBackPressed() // no media server: no player
        // The deleted file is fetched again and playback resumes at the saved position, which the
        // screen without a player left unchanged.
        download().assertAt(at)
    }
}
