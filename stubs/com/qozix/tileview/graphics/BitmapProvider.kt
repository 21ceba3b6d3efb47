// Stand-in for the TileView library (com.qozix.tileview), which no registry serves.
package com.qozix.tileview.graphics

import android.content.Context
import android.graphics.Bitmap
import com.qozix.tileview.tiles.Tile

interface BitmapProvider {
    /** The bitmap of [tile], or null when there is none. */
    fun getBitmap(tile: Tile, context: Context): Bitmap?
}
