/*
 * Robolectric tests of SourceDrag on plain answer views. A touch that moves far enough along x
 * starts a platform drag, and SourceDrag reports to an AnswerDetachListener. Every listener call
 * is appended to told, so the assertions compare the order of calls as text.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.DragEvent.ACTION_DRAG_ENDED
import android.view.DragEvent.ACTION_DRAG_STARTED
import android.view.MotionEvent
import android.view.View
import android.view.ViewRootImpl
import android.widget.FrameLayout
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowWindowManagerGlobal.getLastDragClipData

@RunWith(RobolectricTestRunner::class)
class SourceDragTest {
    /**
     * Listener calls in order, each followed by a space.
     */
    private var told = ""
    private val activity = Robolectric.setupActivity(Activity::class.java)
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    /**
     * Adds a plain view to the root and attaches SourceDrag with the answer's index and a 9 by 9
     * bitmap as the drag shadow. The behaviour defaults to the scrollable one.
     */
    private fun answer(i: Int, b: StartDragBehaviour = ScrollableStartDragBehavior()) = View(activity).also {
        root.addView(it)
        SourceDrag(it, "", ImageAnswer(i), object : AnswerDetachListener {
            override fun dragCanceled() { told += "canceled " }
            override fun getShadowView(view: View) = ScaledView(activity).apply { setImageBitmap(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)) }
            override fun answerDetached() { told += "detached " }
        }, b)
    }

    // a finger down, then moved by (x, y); answers drag along x (answerRecycleViewHorizontal false)
    private fun move(v: View, x: Float, y: Float) {
        // Both events are stamped at time 0; only the moved coordinate matters, and 50 px passes
        // the touch slop where 0 does not.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0))
    }

    // the platform's start and end, with no drop, of the drag in progress
    private fun platformDrag() {
        // Sends drag started and then drag ended to the window root, as the platform does when a
        // drag ends without a drop.
        for (a in listOf(ACTION_DRAG_STARTED, ACTION_DRAG_ENDED))
            (root.rootView.parent as ViewRootImpl).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(a).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dragPastTheSlopStartsAPlatformDragThatOnlyItsViewCancels() {
        move(answer(1), 50f, 0f) // its end is not sent, so this view still listens
        move(answer(3), 50f, 0f)
        // The last clip has the label index and the text 3, from the second answer, and both
        // answers reported detached.
        assertEquals("index 3 detached detached ", getLastDragClipData()!!.let { "${it.description.label} ${it.getItemAt(0).text} $told" })
        platformDrag()
        // Both views still listen, yet only one cancel is logged, because only the view whose drag
        // was in progress reacts to the end.
        assertEquals("detached detached canceled ", told)
    }

    @Test
    fun moveAcrossOrAnotherBehaviourStartsNoDrag() {
        // A move along y starts no drag.
        move(answer(1), 0f, 50f)
        // An empty StartDragBehaviour starts no drag even along x, so no clip exists and nothing
        // is logged.
        move(answer(2, object : StartDragBehaviour {}), 50f, 0f)
        assertEquals("null ", "${getLastDragClipData()} $told")
    }
}
