package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidutils.ClassUtils

object StopFactory {

    /**
     * The fragment of the stop's type, or of the given type when there is one. Each type's class
     * is named by the string resource class_stop_<type>.
     */
    fun stopFragment(activity: Activity, stop: Stop, type: String?): StopFragment {
        val stopType = type ?: stop.view
        val classNameId = activity.resources.getIdentifier("class_stop_$stopType", "string", activity.packageName)
        val fragment = ClassUtils.newInstanceFromClassName(activity.getString(classNameId)) as StopFragment
        return StopFragment.newInstance(fragment, stop.id)
    }

    fun stopActivityIntent(context: Context, stop: Stop): Intent =
        Intent(context, StopActivity::class.java).putExtra(StopFragment.ARG_STOP_ID, stop.id)
}
