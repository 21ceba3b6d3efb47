package com.aldenor.orpheodroidui.stop.audio

import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB

/*
 * Hands the source stored by a download to the component, then tells the download handler.
 */
class StopAudioSourceLookupHandler(private val handler: StopAudioDownloadAssetHandler) : PersistenceHandler() {

    override fun onSuccessLoadSource(source: SourceDB?) {
        source ?: return
        handler.component.play(source)
        handler.onDownloaded()
    }
}
