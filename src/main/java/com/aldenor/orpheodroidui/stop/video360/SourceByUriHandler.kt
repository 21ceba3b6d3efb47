package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB

/*
 * Hands the source stored by a download to the component, then tells the download handler.
 */
class SourceByUriHandler(private val handler: StopVideo360DownloadAssetHandler) : PersistenceHandler() {

    override fun onSuccessLoadSource(source: SourceDB?) {
        source ?: return
        handler.component.play(source)
        handler.onDownloaded()
    }
}
