package com.aldenor.orpheodroidui.stop.audio

import android.content.Context
import android.util.Log
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController

/*
 * Plays an audio asset: the stored file of its first source, downloaded first when it is not stored.
 */
class StopAudioComponent(private val context: Context, val dataPersistence: IDataPersistence) {

    /** Null until the file is known (stored or downloaded), and after release. */
    var mediaPlayerController: IMediaPlayerController? = null
        private set

    private var fromPosition = 0
    private var paused = false
    private var released = false

    fun start(asset: Asset, fromPosition: Int) {
        this.fromPosition = fromPosition
        AssetPresenter.useStoredOrDownload(context, dataPersistence, asset, StopAudioDownloadAssetHandler(this) {
            Log.d(StopAudioComponent::class.java.simpleName, "Downloaded audio asset ${asset.id}")
        }, ::play)
    }

    /** Plays the stored file of [source]; ignored once released (a download that ends after the stop closed). */
    fun play(source: SourceDB) {
        val path = source.filePath ?: return
        if (released) return
        mediaPlayerController?.release()
        mediaPlayerController = MediaPlayerController().also {
            it.play(path, fromPosition)
            if (paused) it.pause()
        }
    }

    fun pause() {
        paused = true
        mediaPlayerController?.pause()
    }

    fun resume() {
        paused = false
        mediaPlayerController?.resume()
    }

    fun release() {
        released = true
        mediaPlayerController?.release()
        mediaPlayerController = null
    }
}
