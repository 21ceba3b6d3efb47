package com.aldenor.orpheodroidui.stop.player.controller

interface IMediaPlayerController {

    /** Plays the file at [path], starting at [fromPosition] milliseconds. */
    fun play(path: String, fromPosition: Int)

    fun pause()

    fun resume()

    fun release()

    /** Position in milliseconds. */
    fun getCurrentPosition(): Long
}
