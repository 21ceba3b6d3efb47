package com.aldenor.orpheodroidui.stop.video360

import android.content.Context
import android.util.Log
import android.widget.VideoView
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.presenters.AssetPresenter

/*
 * Plays a video asset in a VideoView: the stored file of its first source, downloaded first when
 * it is not stored. The 360 projection is left to the renderer.
 */
class StopVideo360Component(
    private val context: Context,
    val dataPersistence: IDataPersistence,
    private val videoView: VideoView
) {

    private var released = false

    fun start(asset: Asset) {
        AssetPresenter.useStoredOrDownload(context, dataPersistence, asset, StopVideo360DownloadAssetHandler(this) {
            Log.d(StopVideo360Component::class.java.simpleName, "Downloaded video asset ${asset.id}")
        }, ::play)
    }

    /** Plays the stored file of [source]; ignored once released (a download that ends after the stop closed). */
    fun play(source: SourceDB) {
        val path = source.filePath ?: return
        if (released) return
        videoView.setVideoPath(path)
        videoView.start()
    }

    fun pause() = videoView.pause()

    fun resume() = videoView.start()

    fun release() {
        released = true
        videoView.stopPlayback()
    }
}
