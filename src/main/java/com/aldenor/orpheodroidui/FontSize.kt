package com.aldenor.orpheodroidui

import android.content.res.Resources
import android.util.TypedValue

/** Text styles of the app, from their size in sp. */
enum class FontSize(private val sp: Float) {
    H6(20f),
    body1(16f),
    button(14f);

    /** The size in pixels on this device. */
    val size: Float
        get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)
}
