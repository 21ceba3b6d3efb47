package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.View

/**
 * Told by SourceDrag when an answer is dragged away from its list and when the drag ends without
 * a drop.
 */
interface AnswerDetachListener {
    fun dragCanceled()

    /** The ScaledView whose image becomes the drag shadow of the given answer view. */
    fun getShadowView(view: View): View

    fun answerDetached()
}
