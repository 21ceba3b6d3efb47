// Stand-in for the TileView library (com.qozix.tileview), which no registry serves. It keeps only what this app
// calls: a view whose content has a size at scale 1, a scale held within limits, and children laid out at that scale.
// There are no gestures: the content moves only through scale and scrollTo.
package com.qozix.tileview.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

open class ZoomPanLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    enum class MinimumScaleMode { FIT, FILL, NONE }

    // Size of the content at scale 1
    protected var baseWidth = 0
        private set
    protected var baseHeight = 0
        private set

    private var minScale = 0f
    private var maxScale = 1f
    private var minimumScaleMode = MinimumScaleMode.NONE

    // Read within the limits and the minimum scale mode for the current view size
    var scale = 1f
        get() = constrainScale(field)
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    protected val scaledWidth: Int
        get() = (baseWidth * scale).toInt()
    protected val scaledHeight: Int
        get() = (baseHeight * scale).toInt()

    fun setSize(width: Int, height: Int) {
        baseWidth = width
        baseHeight = height
        requestLayout()
    }

    fun setScaleLimits(min: Float, max: Float) {
        minScale = min
        maxScale = max
        requestLayout()
    }

    fun setMinimumScaleMode(mode: MinimumScaleMode) {
        minimumScaleMode = mode
        requestLayout()
    }

    private fun constrainScale(value: Float): Float {
        val ratioX = if (baseWidth > 0) width.toFloat() / baseWidth else 0f
        val ratioY = if (baseHeight > 0) height.toFloat() / baseHeight else 0f
        // FIT shows the whole content, FILL leaves no empty side
        val modeMin = when (minimumScaleMode) {
            MinimumScaleMode.FIT -> min(ratioX, ratioY)
            MinimumScaleMode.FILL -> max(ratioX, ratioY)
            MinimumScaleMode.NONE -> 0f
        }
        val lower = max(minScale, modeMin)
        // The lower limit wins over the upper one when they cross
        return if (value.isNaN()) lower else value.coerceAtMost(maxScale).coerceAtLeast(lower)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children (e.g. a placeholder image) cover the whole content at the current scale
        val widthSpec = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthSpec, heightSpec)
            child.layout(0, 0, scaledWidth, scaledHeight)
        }
        onViewportChanged()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onViewportChanged()
    }

    // After each layout (size or scale change) and each scroll
    protected open fun onViewportChanged() {}
}
