// Stand-in for the TileView library (com.qozix.tileview), which no registry serves. It keeps the detail levels and,
// after each layout, scale change or scroll, asks the BitmapProvider for the tiles of the level that matches the
// scale and lie in view, keeps those bitmaps and draws them above its children. It loads them on the calling thread.
package com.qozix.tileview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import com.qozix.tileview.widgets.ZoomPanLayout
import kotlin.math.ceil
import kotlin.math.floor

open class TileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ZoomPanLayout(context, attrs, defStyleAttr) {

    // A level shows the content at scale, cut in tiles of tileWidth × tileHeight
    private class DetailLevel(val scale: Float, val data: Any?, val tileWidth: Int, val tileHeight: Int)

    private val detailLevels = mutableListOf<DetailLevel>()
    private var bitmapProvider: BitmapProvider? = null
    private var paused = false
    private var currentLevel: DetailLevel? = null
    private val drawRect = RectF()

    // The tiles in view of the current level with what the provider returned for them
    private val tiles = LinkedHashMap<Tile, Bitmap?>()


    fun setBitmapProvider(provider: BitmapProvider) {
        bitmapProvider = provider
        tiles.clear()
        requestLayout()
    }

    // There is no panning here
    fun setShouldRenderWhilePanning(shouldRender: Boolean) {}

    fun addDetailLevel(scale: Float, data: Any?, tileWidth: Int, tileHeight: Int) {
        detailLevels.add(DetailLevel(scale, data, tileWidth, tileHeight))
        detailLevels.sortBy { it.scale }
        requestLayout()
    }

    fun resume() {
        paused = false
        updateTiles()
    }

    fun pause() {
        paused = true
    }

    fun destroy() {
        paused = true
        tiles.clear()
        currentLevel = null
    }

    override fun onViewportChanged() {
        updateTiles()
    }

    private fun updateTiles() {
        val provider = bitmapProvider
        val scale = scale
        if (paused || provider == null || width == 0 || height == 0 || scale <= 0f) return
        // The smallest level that is at least as detailed as the scale, else the most detailed one
        val level = detailLevels.firstOrNull { it.scale >= scale } ?: detailLevels.lastOrNull() ?: return
        if (level != currentLevel) {
            tiles.clear()
            currentLevel = level
        }

        // The view's rectangle in the level's pixels
        val toLevel = level.scale / scale
        val columns = ceil(baseWidth * level.scale / level.tileWidth).toInt()
        val rows = ceil(baseHeight * level.scale / level.tileHeight).toInt()
        val firstColumn = floor(scrollX * toLevel / level.tileWidth).toInt().coerceAtLeast(0)
        val lastColumn = (ceil((scrollX + width) * toLevel / level.tileWidth).toInt() - 1).coerceAtMost(columns - 1)
        val firstRow = floor(scrollY * toLevel / level.tileHeight).toInt().coerceAtLeast(0)
        val lastRow = (ceil((scrollY + height) * toLevel / level.tileHeight).toInt() - 1).coerceAtMost(rows - 1)

        val visible = mutableSetOf<Tile>()
        for (row in firstRow..lastRow) {
            for (column in firstColumn..lastColumn) {
                visible.add(Tile(row, column, level.data))
            }
        }
        tiles.keys.retainAll(visible)
        for (tile in visible) {
            if (tile !in tiles) {
                tiles[tile] = provider.getBitmap(tile, context)
            }
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val level = currentLevel ?: return
        // One level pixel covers toScreen content pixels
        val toScreen = scale / level.scale
        for ((tile, bitmap) in tiles) {
            bitmap ?: continue
            val left = tile.column * level.tileWidth * toScreen
            val top = tile.row * level.tileHeight * toScreen
            drawRect.set(left, top, left + bitmap.width * toScreen, top + bitmap.height * toScreen)
            canvas.drawBitmap(bitmap, null, drawRect, null)
        }
    }
}
