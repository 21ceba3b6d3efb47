/*
 * Decides whether a touch on a view is a drag or a scroll of its parent. On down it records the
 * raw start point. On each move it compares the travel along the drag axis with the travel across
 * it, against the system touch slop. A drag takes the gesture from the parent and calls the
 * start-drag listener once per gesture. A move across the axis hands the gesture back, so the list
 * scrolls.
 */
package com.aldenor.orpheodroidui.stop.quizz

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Starts a drag once the finger moves past the touch slop along the drag direction (vertical or
 * horizontal); a move along the other direction is left to the scrolling parent.
 */
class DraggableViewTouchListener : View.OnTouchListener {

    private var dragVertically = false
    private var onStartDragListener: ((View) -> Unit)? = null
    private var downX = 0f
    private var downY = 0f
    private var dragStarted = false

    fun setDragVertically(dragVertically: Boolean) {
        this.dragVertically = dragVertically
    }

    fun setOnStartDragListener(listener: (View) -> Unit) {
        onStartDragListener = listener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragStarted = false
                // Consuming the down event makes the view receive the moves that follow.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragStarted) return true
                val dx = abs(event.rawX - downX)
                val dy = abs(event.rawY - downY)
                val along = if (dragVertically) dy else dx
                val across = if (dragVertically) dx else dy
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                // Ties go to the drag: for a horizontal drag, dx 20 and dy 20 with a slop of 16
                // give along 20 > 16 and 20 >= 20, so the drag starts.
                if (along > slop && along >= across) {
                    dragStarted = true
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                    onStartDragListener?.invoke(v)
                    return true
                }
                if (across > slop) {
                    // Let the list scroll.
                    v.parent?.requestDisallowInterceptTouchEvent(false)
                    return false
                }
                // Both distances are still within the slop, so the gesture stays undecided and the
                // view keeps it.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragStarted = false
                v.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
}
