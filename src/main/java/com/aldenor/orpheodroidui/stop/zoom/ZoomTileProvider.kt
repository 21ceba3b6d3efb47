package com.aldenor.orpheodroidui.stop.zoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import java.io.File
import java.util.Locale

/**
 * Loads the tile file named by the detail level's pattern, filled with the tile's column then row
 * (e.g. "tiles/2-%d-%d.jpg" gives "tiles/2-<column>-<row>.jpg").
 */
class ZoomTileProvider : BitmapProvider {

    override fun getBitmap(tile: Tile, context: Context): Bitmap? {
        val pattern = tile.data as? String ?: return null
        val file = File(String.format(Locale.ROOT, pattern, tile.column, tile.row))
        // decodeFile also returns null for a file that is not an image
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }
}
