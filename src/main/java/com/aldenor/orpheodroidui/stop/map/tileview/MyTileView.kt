package com.aldenor.orpheodroidui.stop.map.tileview

import android.content.Context
import android.util.AttributeSet
import com.qozix.tileview.TileView

/**
 * A TileView whose image may be scrolled past its top and bottom edges by [offsetTop] and [offsetBottom] pixels.
 */
class MyTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TileView(context, attrs, defStyleAttr) {

    var offsetTop = 0
    var offsetBottom = 0

    fun setScaleLimits(min: Float, max: Int) {
        setScaleLimits(min, max.toFloat())
    }

    /**
     * Applies [scale] (within the scale limits), then scrolls so that the image point ([x], [y]) is centred
     * horizontally and sits at the top of the view. The move is immediate.
     */
    fun slideToAndCenterHorizontalWithScale(x: Float, y: Float, scale: Float) {
        this.scale = scale
        val appliedScale = this.scale
        scrollTo(
            constrain((x * appliedScale - width / 2f).toInt(), 0, scaledWidth - width),
            constrain((y * appliedScale).toInt(), -offsetTop, scaledHeight - height + offsetBottom)
        )
    }

    // Centres the image on that axis when it is too small to reach both limits
    private fun constrain(value: Int, min: Int, max: Int): Int =
        if (max < min) (min + max) / 2 else value.coerceIn(min, max)
}
