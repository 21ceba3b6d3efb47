/*
 * Wraps one MediaPlayer for one file. play sets the source and prepares it asynchronously, and the
 * prepared listener then seeks to the start position and starts playing unless a pause came first.
 * The prepared and playWhenPrepared flags let pause, resume and position queries arrive before
 * preparation ends.
 */
package com.aldenor.orpheodroidui.stop.player.controller

import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

/*
 * IMediaPlayerController on an android.media.MediaPlayer. One instance plays one file.
 */
class MediaPlayerController : IMediaPlayerController {

    private val mediaPlayer = MediaPlayer()
    private var prepared = false
    private var playWhenPrepared = true
    private var startPosition = 0

    override fun play(path: String, fromPosition: Int) {
        startPosition = fromPosition
        try {
            mediaPlayer.setDataSource(path)
        } catch (exception: IOException) {
            Log.w(MediaPlayerController::class.java.simpleName, "Cannot play $path", exception)
            // If the source cannot be set, the player stays unprepared, so pause, resume and
            // getCurrentPosition only act on the flags.
            return
        }
        mediaPlayer.setOnPreparedListener {
            prepared = true
            it.seekTo(startPosition)
            if (playWhenPrepared) it.start()
        }
        mediaPlayer.prepareAsync()
    }

    override fun pause() {
        playWhenPrepared = false
        if (prepared && mediaPlayer.isPlaying) mediaPlayer.pause()
    }

    override fun resume() {
        playWhenPrepared = true
        if (prepared) mediaPlayer.start()
    }

    override fun release() {
        prepared = false
        mediaPlayer.release()
    }

    // Until the player is prepared, the position it will start from.
    override fun getCurrentPosition(): Long =
        (if (prepared) mediaPlayer.currentPosition else startPosition).toLong()
}
