package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler

class StopVideo360DownloadAssetHandler(
    val component: StopVideo360Component,
    val onDownloaded: () -> Unit
) : DownloadAssetHandler() {

    /**
     * Throws if the asset is null or has no sources. Only the first source's URI is looked up, and
     * any further sources are ignored.
     */
    override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
        // Looks up the persisted source matching the first source of the downloaded asset
        val uri = downloadAsset.asset!!.sourceList[0].uri
        component.dataPersistence.getSourceByUri(uri, SourceByUriHandler(this))
    }
}
