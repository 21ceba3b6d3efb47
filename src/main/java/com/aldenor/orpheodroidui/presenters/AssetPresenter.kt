package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.tourml.Asset

object AssetPresenter {

    /** Loads the stored file of the asset's first source into the image view. */
    fun loadBitmapInto(context: Context, persistence: IDataPersistence, asset: Asset, imageView: ImageView) {
        asset.sourceList.firstOrNull()?.uri?.let {
            persistence.getSourceByUri(it, BitmapLoadHandler(imageView))
        }
    }
}
