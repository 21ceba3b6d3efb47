/*
 * Robolectric tests of the zoom stop harbour. They cover its points panel and tiles after the zip
 * download, the tile level for a small image, the fallback on a bad or missing config.json, and
 * ZoomConfig parsing. Loaded tiles are read from TileView's private tiles map by reflection, keyed
 * by Tile values built from two numbers and a path pattern.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import com.qozix.tileview.TileView
import com.qozix.tileview.tiles.Tile
import fr.brateria.indiana.columbus.Host
import java.io.File
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZoomStopTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tml = TourMLManager.getInstance()
    private val stop = tml.getStopById(tml.currentTour, "harbour")

    private fun open() = Host.open(StopFactory.stopActivityIntent(app, stop))
    /**
     * Reads TileView's private tiles field by reflection; its keys are the tiles loaded now.
     */
    private fun tiles(tv: TileView) = TileView::class.java.getDeclaredField("tiles").apply { isAccessible = true }.get(tv) as Map<Tile, Bitmap?>
    /**
     * Downloads the stop's zoom_zip asset, whose files the tests then find under
     * filesDir/zips/zoom.
     */
    private fun download() = Host.download(tml.getAsset(tml.currentTour, stop, "zoom_zip"))

    @Test
    fun zoomStopShowsPointsPanelAndTiles() {
        download()
        val a = open()
        // The first three thumbnails in the points panel, taken as the recycler's children.
        val thumbs = (0..2).map { a.findViewById<RecyclerView>(R.id.stop_zoom_recycler_points).getChildAt(it) as ImageView }
        Host.idleUntil { null !in thumbs.map { it.drawable } }
        // The first point is the description point, which has an empty description.
        assertEquals(listOf("", "The red quarter", "The orange quarter"), thumbs.map { it.contentDescription })
        // The description point is selected at once, its blank title hidden
        assertEquals("A square painting in four coloured quarters.", Host.visibleTexts(a)[0].trim())
        assertFalse(a.findViewById<View>(R.id.stop_zoom_text_title).isShown)

        val tv = a.findViewById<MyTileView>(R.id.stop_zoom_tileview)
        val tiles = tiles(tv)
        // Pattern for level 1 tiles; the two %d take the numbers of the file name in order.
        val l1 = File(app.filesDir, "zips/zoom/tiles/1-%d-%d.jpg").path
        // 512 px fit in 320: level 1's four tiles are loaded, files named column then row
        assertEquals(0.625f, tv.scale)
        // it from 0 to 3 gives (0,0), (0,1), (1,0) and (1,1): the four tiles of a two by two
        // level.
        assertEquals((0..3).map { Tile(it / 2, it % 2, l1) }.toSet(), tiles.keys)
        // Tile(0, 1) pairs with file 1-1-0.jpg, so a Tile's first number is the file's second
        // number.
        assertTrue(tiles[Tile(0, 1, l1)]!!.sameAs(BitmapFactory.decodeFile(l1.format(1, 0))))

        // The orange quarter (256..512) fills the width: only its tile stays
        thumbs[2].performClick()
        assertEquals(listOf("The orange quarter", "The bottom right quarter is orange."), Host.visibleTexts(a).take(2).map { it.trim() })
        // 320 / 256 = 1.25, so the 256 px quarter fills the width, and its corner at 256 px sits
        // at 256 × 1.25 = 320 px of scroll.
        assertEquals(listOf(1.25f, 320, 320), listOf(tv.scale, tv.scrollX, tv.scrollY))
        // By the same order, Tile(1, 1) is file 1-1-1.jpg, the bottom right quarter.
        assertEquals(setOf(Tile(1, 1, l1)), tiles.keys)
    }

    /** An image under one tile still gets level 0 */
    @Test
    fun smallImageShowsLevelZero() {
        download()
        // Overwriting the unpacked config makes the largest level 200 by 100 px.
        File(app.filesDir, "zips/zoom/config.json").writeText("""{"max_level_width":200,"max_level_height":100}""")
        val tv = open().findViewById<MyTileView>(R.id.stop_zoom_tileview)
        // Only tile 0,0 of level 0 loads.
        assertEquals(setOf(Tile(0, 0, File(app.filesDir, "zips/zoom/tiles/0-%d-%d.jpg").path)), tiles(tv).keys)
    }

    /** Invalid, then missing config.json: empty config (no points, white panel), no crash */
    @Test
    fun badConfigGivesEmptyZoom() {
        download()
        val config = File(app.filesDir, "zips/zoom/config.json")
        config.writeText("{")
        // The first pass reads the invalid file; the delete at the end of that pass makes the
        // second pass find no file.
        repeat(2) {
            val a = open()
            assertEquals(0, a.findViewById<RecyclerView>(R.id.stop_zoom_recycler_points).adapter!!.itemCount)
            assertEquals(Color.WHITE, (a.findViewById<View>(R.id.stop_zoom_sliding_content).background as ColorDrawable).color)
            config.delete()
        }
    }

    /** RGBA colour, areas scaled per axis to max level, max-level size, max_zoom 5 if absent */
    @Test
    fun configReadsRgbaScalesAreasAndDefaults() {
        val config = ZoomConfig.fromJson(JSONObject("""{"width":100,"height":50,"max_level_width":400,"max_level_height":100,
            "bg_color":"#11223344","zoom_points":[{"x":10,"y":5,"width":20,"height":10}]}"""))
        // #11223344 is read as RGBA: red 11, green 22, blue 33, alpha 44, which gives the ARGB int
        // 0x44112233.
        assertEquals(0x44112233, config.bgColor)
        // The x factor is 400 / 100 = 4 and the y factor is 100 / 50 = 2, so x 10..30 becomes
        // 40..120 and y 5..15 becomes 10..30.
        assertEquals(RectF(40f, 10f, 120f, 30f), config.points[0].area)
        // The image size comes from max_level_width and max_level_height, not from width and
        // height.
        assertEquals(Point(400, 100), config.imageSize)
        // This JSON has no max_zoom, so the default applies.
        assertEquals(5, config.maxZoom)
    }
}
