package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.tourml.Source

class StopVideo360DownloadAssetHandler : DownloadAssetHandler {
    val component: StopVideo360Component
    val onDownloaded: () -> Unit

    constructor(component: StopVideo360Component, onDownloaded: () -> Unit) : super()
    {
        this.component = component
        this.onDownloaded = onDownloaded
    }
    
    /**
     * Throws if the asset is null or has no sources. Only the first source's URI is looked up, and
     * any further sources are ignored.
     */
    override fun onDownloadedAsset(dap: DownloadAsset) {
        // Looks up the persisted source matching the first source of the downloaded asset
        val uri = (dap.asset!!.sourceList[0] as Source).uri
        component.dataPersistence.getSourceByUri(uri, SourceByUriHandler(this) as PersistenceHandler?)
    }
}
