package com.aldenor.orpheodroidui.managers

import android.content.Context
import com.aldenor.orpheodroidui.R

object VisioguideManager {

    /** Whether the app runs on a visioguide, a device lent by the site. */
    fun isVisioguide(context: Context): Boolean = context.resources.getBoolean(R.bool.visioguide)
}
