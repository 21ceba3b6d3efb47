/*
 * Shows a zoomable, tiled image for a tour stop, with a horizontal strip of points and a sliding
 * panel that holds the selected point's title and description. After the view is created, it looks
 * up the stop's zoom-zip source and maps the stored file path to an extracted folder. It then
 * reads config.json from that folder and builds both the point list and the tile view's detail
 * levels from the config. Selecting a point expands the panel, shows the point's text and slides
 * the tile view so the point's area fits. Sizing that depends on layout waits for the tile view's
 * first global layout, and panel slide callbacks blend the content's bottom padding between the
 * collapsed and expanded states.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.math.MathUtils
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Source
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import com.aldenor.orpheodroidutils.IO
import com.qozix.tileview.widgets.ZoomPanLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered as the panel's slide listener in onViewCreated, so onPanelSlide and
 * onPanelStateChanged run on every drag and every state change.
 */
open class StopZoomFragment : StopFragment(), SlidingUpPanelLayout.PanelSlideListener {

    companion object {
        protected const val PROP_ZOOM_ZIP = "zoom_zip"
        /**
         * Width and height in pixels of each square tile; it is also the divisor that sets how
         * many zoom levels initTileView creates.
         */
        protected const val TILE_SIZE = 256
        protected const val FILENAME_CONFIG_JSON = "config.json"
        protected const val FOLDER_NAME_TILES = "tiles"
    }

    /**
     * These views are bound in onCreateView; reading any of them earlier throws, as lateinit
     * properties do.
     */
    protected lateinit var tileView: MyTileView
    protected lateinit var pointsRecycler: RecyclerView

    protected lateinit var txtDescription: BrateriaTextView
    protected lateinit var txtTitle: BrateriaTextView
    protected lateinit var slidingContentLayout: ViewGroup
    protected lateinit var slidingContentImgExpand: ImageView
    protected lateinit var slidingUpPanelLayout: SlidingUpPanelLayout

    protected lateinit var slidingUpPanelScrollView: ScrollView

    /**
     * Null until onDataLoaded parses config.json; until then getZoomPoints returns an empty list
     * and onTileViewLoaded does nothing.
     */
    private var zoomConfig: ZoomConfig? = null

    /**
     * Extracted folder set by onDataLoaded; initTileView builds the placeholder and tile file
     * paths from it.
     */
    private var zipFolderPath: String? = null

    /**
     * Created in onDataLoaded and null before that, so the listener calls in onResume and onPause
     * skip it until then.
     */
    private var pointAdapter: ZoomPointAdapter? = null

    /**
     * These StopFragment hooks are left empty; the tile view is paused and resumed from the
     * fragment's own onPause and onResume instead.
     */
    override fun pause() {}

    override fun resume() {}

    override fun refresh() {}

    override fun clear() {}

    override fun preferredScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.stop_zoom, container, false)

        tileView = rootView.findViewById(R.id.stop_zoom_tileview)
        pointsRecycler = rootView.findViewById(R.id.stop_zoom_recycler_points)
        txtDescription = rootView.findViewById(R.id.stop_zoom_text_description)
        txtTitle = rootView.findViewById(R.id.stop_zoom_text_title)
        slidingContentImgExpand = rootView.findViewById(R.id.stop_zoom_sliding_content_img_expand)
        slidingUpPanelLayout = rootView.findViewById(R.id.stop_zoom_sliding_layout)
        slidingContentLayout = rootView.findViewById(R.id.stop_zoom_sliding_content)
        slidingUpPanelScrollView = rootView.findViewById(R.id.stop_zoom_sliding_content_scrollview)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero when the points strip is hidden, so the collapsed panel then shows only its base
        // height.
        val vignetteContainerHeight = getVignetteContainerHeight()

        // Update collapsed panel height
        val collapsedPanelHeight = vignetteContainerHeight +
                resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)

        slidingUpPanelLayout.panelHeight = collapsedPanelHeight
        slidingUpPanelLayout.addPanelSlideListener(this)
        // Called by hand to set the arrow's first rotation; the handler reads the layout's actual
        // panelState rather than the state passed in, so the arrow matches whatever state the
        // panel starts in.
        onPanelStateChanged(null, null, SlidingUpPanelLayout.PanelState.EXPANDED)

        // Init pointsRecycler
        pointsRecycler.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        txtTitle.setTextSize(FontSize.H6)
        txtDescription.setTextSize(FontSize.body1)

        val zoomZipSource: Source? = TourMLManager.getInstance().getSource(mTour, mStop, PROP_ZOOM_ZIP)
        if(zoomZipSource?.uri != null){
            dataPersistence.getSourceByUri(zoomZipSource.uri, object : PersistenceHandler() {
                override fun onSuccessLoadSource(source: SourceDB?) {
                    if (source != null) {
                        // Every "assets" becomes "zips" and ".zip" is dropped, so
                        // ".../assets/x.zip" maps to ".../zips/x". Nothing loads if the source,
                        // its URI or its file path is missing.
                        val fileName = source.filePath?.replace("assets", "zips")?.replace(".zip", "")
                        if(fileName!=null){
                            onDataLoaded(fileName)
                        }
                    }
                }
            })
        }

        // Wait for the TileView to be measured before calling onLayoutSizeChanged
        tileView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call so onLayoutSizeChanged runs only once, with the
                // measured width and height.
                tileView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutSizeChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        tileView.resume()
        // The click listener is attached only while resumed and cleared in onPause, so clicks are
        // not handled while the fragment is paused.
        pointAdapter?.setOnItemClickListener { onZoomPointClicked(it) }
    }

    override fun onPause() {
        super.onPause()
        tileView.pause()
        pointAdapter?.setOnItemClickListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        tileView.destroy()
    }

    /**
     * Called once during initialization, right after we know the layout size
     */
    protected open fun onLayoutSizeChanged() {
        // Add offsets to tileView top and bottom
        val additionalOffset =
            (tileView.height / 2) - (resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height))
        // For a 1600 px tall tile view and a 200 px collapsed-panel dimension, both offsets come
        // to 600 px.
        tileView.offsetBottom = additionalOffset
        tileView.offsetTop = additionalOffset

        // Update sliding content size
        val slidingContentLayoutParams = slidingContentLayout.layoutParams
        // The panel content takes the height left below a square of the view's width: a 900 × 1600
        // view gives 700 px.
        slidingContentLayoutParams.height = tileView.height - tileView.width
        slidingContentLayout.requestLayout()

        // At offset 1, lerp returns only the expanded target, so the padding is right even though
        // the new content height is applied only on the next layout pass.
        onPanelSlide(slidingUpPanelLayout, 1f)
    }

    protected open fun getZoomPoints(): List<ZoomPoint> {
        zoomConfig?.let {
            if (!it.displayDescription) {
                // In this case, we don't want to display the text description
                return it.points
            }

            // Add the description as the first zoom point
            val fullRect = RectF(0f, 0f, it.imageSize.x.toFloat(), it.imageSize.y.toFloat())
            // The description point has an empty title, so onZoomPointClicked hides the title
            // view. Its area is the whole image, so selecting it fits the full picture.
            val descriptionPoint = ZoomPoint(
                0,
                "",
                -1,
                -1,
                it.description,
                "$FOLDER_NAME_TILES/0.jpg",
                fullRect
            )
            // toMutableList makes a new list, so inserting the description at index 0 leaves
            // zoomConfig.points unchanged.
            val output = it.points.toMutableList()
            output.add(0, descriptionPoint)
            return output
        }
        return emptyList()
    }

    protected open fun onDataLoaded(zipFolder: String) {
        // Read zoom config
        val configJson = IO.readFromFile(File(zipFolder, FILENAME_CONFIG_JSON).path)
        // An unparsable config.json falls back to an empty JSONObject, so ZoomConfig.fromJson
        // still receives an object and loading continues.
        val json = try {
            JSONObject(configJson)
        } catch (exception: JSONException) {
            Log.w(StopZoomFragment::class.java.simpleName, "Cannot parse invalid config.json file")
            JSONObject()
        }
        zoomConfig = ZoomConfig.fromJson(json)
        // Set before initTileView, which builds its file paths from it.
        zipFolderPath = zipFolder

        // Init point adapter
        pointAdapter = ZoomPointAdapter(zipFolder)
        pointAdapter!!.setPoints(getZoomPoints())
        pointsRecycler.adapter = pointAdapter

        // Init layout
        slidingContentLayout.setBackgroundColor(zoomConfig!!.bgColor)

        // Init tileview
        initTileView(zoomConfig!!)
    }

    protected open fun onZoomPointClicked(zoomPoint: ZoomPoint) {
        // Expand sliding layout
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        // Reset so each newly selected point's text starts at its top.
        slidingUpPanelScrollView.scrollY = 0

        // Update description
        txtTitle.text = zoomPoint.title
        // Hidden for blank titles, which includes the description point built in getZoomPoints.
        txtTitle.isVisible = !txtTitle.text.isNullOrBlank()
        txtDescription.text = HtmlCompat.fromHtml(zoomPoint.html, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Display zoomPoint.area
        val scaleToFit = getScaleToFitTileView(PointF(zoomPoint.area.width(), zoomPoint.area.height()))
        // Centres horizontally on the area and aligns its top edge, at the scale that makes the
        // whole area fit.
        tileView.slideToAndCenterHorizontalWithScale(zoomPoint.area.centerX(), zoomPoint.area.top, scaleToFit)
    }

    protected open fun initTileView(zoomConfig: ZoomConfig) {
        // Load the first tile (0.jpg) as a placeholder
        val placeholderImageView = ImageView(context)
        // Picasso loads the image asynchronously; it shows beneath the tiles until they are drawn.
        Picasso.get()
            .load(File("$zipFolderPath/$FOLDER_NAME_TILES", "0.jpg"))
            .into(placeholderImageView)

        // Init Tiles
        val imageWidth = zoomConfig.imageSize.x
        val imageHeight = zoomConfig.imageSize.y
        val largestImageSize = maxOf(imageWidth, imageHeight)

        // Partial tiles count: 4096 px gives 16 tiles, log2(16) = 4 levels; 513 px gives 3,
        // log2(3) ≈ 1.58, rounded up to 2; under 256 px, one tile and level 0 alone.
        val numberOfZoomLevels = ceil(log10(ceil(largestImageSize.toDouble() / TILE_SIZE)) / log10(2.0)).toInt()
        var currentScale = 1f
        // Level numbers count down from the full-resolution level, and each level is paired with
        // half the scale of the one before.
        var currentZoomingLevel = numberOfZoomLevels

        // Add the placeholder image below all tiles
        tileView.addView(placeholderImageView, 0)

        tileView.setSize(imageWidth, imageHeight)
        tileView.setBitmapProvider(ZoomTileProvider())
        tileView.setShouldRenderWhilePanning(true)
        tileView.setScaleLimits(0f, zoomConfig.maxZoom)
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT)
        // Scale 0 asks for the lowest scale allowed; the FIT minimum scale mode sets that lower
        // bound.
        tileView.scale = 0f

        // For a 4096 px image (4 levels), this adds level 4 at scale 1, level 3 at 0.5, then 0.25
        // and 0.125, and level 0 at 0.0625, five levels in all. With a zero image size the count
        // comes out negative and no level is added.
        while (currentZoomingLevel >= 0) {
            tileView.addDetailLevel(
                1f / currentScale,
                "$zipFolderPath/$FOLDER_NAME_TILES/$currentZoomingLevel-%d-%d.jpg",
                TILE_SIZE,
                TILE_SIZE
            )
            currentScale *= 2f
            currentZoomingLevel -= 1
        }

        // Called right after all detail levels are added.
        onTileViewLoaded()
    }

    protected open fun onTileViewLoaded() {
        // By default, if the text is displayed, automatically click on the first point (which corresponds to the description)
        if (zoomConfig?.displayDescription == true) {
            // The first point is the description only when displayDescription is true, matching
            // how getZoomPoints builds the list.
            pointAdapter?.zoomPoints?.firstOrNull()?.let {
                onZoomPointClicked(it)
            }
        }
    }

    /**
     * Return the height of the vignette container, or 0 when the points list is not visible.
     */
    protected open fun getVignetteContainerHeight(): Int {
        // Read from the recycler's current visibility at each call, so both the collapsed height
        // and the expanded padding follow it.
        if (pointsRecycler.visibility != View.VISIBLE) {
            return 0
        }
        return resources.getDimensionPixelSize(R.dimen.stop_zoom_vignette_container_height)
    }

    private fun getScaleToFitTileView(areaSize: PointF): Float {
        // For a 1080 × 1600 view and a 2160 × 800 area, this gives min(0.5, 2.0) = 0.5, so the
        // side that overflows most decides the scale.
        val currentScale: Float = tileView.width / areaSize.x
        return min(currentScale, tileView.height / areaSize.y)
    }

    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        val finalHeight = getVignetteContainerHeight()

        // Interpolate the bottom padding of the sliding content with the slide offset
        val paddingBottom = MathUtils.lerp(
            (
                    slidingContentLayout.height -
                            resources.getDimensionPixelSize(R.dimen.stop_zoom_collapsed_panel_height)
                    ).toFloat(),
            finalHeight.toFloat(),
            slideOffset
        ).toInt()
        slidingContentLayout.setPadding(0, 0, 0, paddingBottom)
    }

    override fun onPanelStateChanged(
        panel: View?,
        previousState: SlidingUpPanelLayout.PanelState?,
        newState: SlidingUpPanelLayout.PanelState?
    ) {
        // Update sliding content arrow
        if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingContentImgExpand.rotation = 180f
        } else if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingContentImgExpand.rotation = 0f
            // Collapsing scrolls the text back to the top.
            slidingUpPanelScrollView.scrollTo(0, 0)
        }
    }
}
