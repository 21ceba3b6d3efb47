/*
 * Text view that takes one of the app's FontSize styles; FontSize.size is already in pixels, so it
 * is set with COMPLEX_UNIT_PX to avoid scaling twice.
 */
package com.aldenor.orpheodroidui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

open class BrateriaTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setTextSize(fontSize: FontSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.size)
    }
}
