/*
 * When an asset finishes downloading, looks up the source behind its first URI through the
 * component's data persistence, passing this handler to the lookup callback; assets without a URI
 * are skipped.
 */
package com.aldenor.orpheodroidui.stop.audio

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler

class StopAudioDownloadAssetHandler(
    val component: StopAudioComponent,
    val onDownloaded: () -> Unit
) : DownloadAssetHandler() {

    override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
        downloadAsset.asset.sourceList?.firstOrNull()?.uri?.let {
            component.dataPersistence.getSourceByUri(it, StopAudioSourceLookupHandler(this))
        }
    }
}
