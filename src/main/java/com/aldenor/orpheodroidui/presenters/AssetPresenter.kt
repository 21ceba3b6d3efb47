package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset

object AssetPresenter {

    /** Loads the stored file of the asset's first source into the image view. */
    fun loadBitmapInto(context: Context, persistence: IDataPersistence, asset: Asset, imageView: ImageView) {
        asset.sourceList.firstOrNull()?.uri?.let {
            persistence.getSourceByUri(it, BitmapLoadHandler(imageView))
        }
    }

    /** Hands the stored source of the asset's first source to [use], or downloads the asset with [handler]. */
    fun useStoredOrDownload(context: Context, persistence: IDataPersistence, asset: Asset,
                            handler: DownloadAssetHandler, use: (SourceDB) -> Unit) {
        val uri = asset.sourceList.firstOrNull()?.uri ?: return
        persistence.getSourceByUri(uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(source: SourceDB?) {
                if (source != null) use(source) else DownloadAsset(context, asset, handler).execute()
            }
        })
    }
}
