/*
 * Makes an answer view draggable as soon as the object is built, but only for
 * ScrollableStartDragBehavior. A DraggableViewTouchListener detects the start of a drag. At that
 * point the view gets a drag listener and a 130 dp shadow copied from the listener's shadow view.
 * A platform drag is then started that carries the option index, and the listener is told the
 * answer was detached. When that drag ends without being marked dropped, the listener hears
 * dragCanceled.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.TypedValue
import android.view.DragEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.quizz.DraggableViewTouchListener

class SourceDrag(view: View, val name: String, private val option: ImageAnswer, val listener: AnswerDetachListener, private val startDragBehaviour: StartDragBehaviour) {
    init {
        attachToView(view)
        Log.d("INIT", "SourceDrag $name")
    }

    private fun attachToView(view: View){
        // Returning true for every event keeps the view receiving events up to ACTION_DRAG_ENDED.
        val dropListener : (View, event: DragEvent) -> Boolean = { v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> Log.d("\\/", "ACTION_DRAG_STARTED SourceDrag $name")
                DragEvent.ACTION_DRAG_ENTERED -> Log.d("\\/", "ACTION_DRAG_ENTERED SourceDrag $name")
                DragEvent.ACTION_DRAG_EXITED -> Log.d("\\/", "ACTION_DRAG_EXITED SourceDrag $name")
                DragEvent.ACTION_DROP -> Log.d("\\/", "ACTION_DROP SourceDrag $name")
                DragEvent.ACTION_DRAG_ENDED -> Log.d("\\/", "ACTION_DRAG_ENDED SourceDrag $name")
                else -> {
                }
            }

            val state = event.localState as DragLocalState
            if (event.action == DragEvent.ACTION_DRAG_ENDED && (state.view == view)) {

                v.setOnDragListener(null)
                if(!state.isDropped){
                    listener.dragCanceled()

                }

            }
            true
        }
        // Any other behaviour leaves the view without a touch listener.
        when(startDragBehaviour)
        {
            is ScrollableStartDragBehavior -> {
                val drag =  DraggableViewTouchListener()
                // Vertical dragging is on exactly when the answerRecycleViewHorizontal resource is
                // true.
                drag.setDragVertically(view.resources.getBoolean(R.bool.answerRecycleViewHorizontal))
                drag.setOnStartDragListener { v ->
                v.setOnDragListener(dropListener)

                // The shadow image comes from the listener's shadow view's bitmap, and a read-only
                // copy of that bitmap is used.
                val imageView = listener.getShadowView(view) as ScaledView
                // Get the bitmap of target drawable
                val bm = (imageView.drawable as BitmapDrawable).bitmap
                // Make a copy of the bitmap
                val cp: Bitmap? = bm.copy(bm.config, false)
                val newSizeDP = 130f
                // This converts dp to pixels, so at density 2.0 the 130 dp becomes 260 px.
                val newSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    newSizeDP,
                    view.resources.displayMetrics
                )
                val dragShadowView = View(view.context)
                // Setting right and bottom on an unattached view gives it a newSize-square size
                // for the shadow builder.
                dragShadowView.right = newSize.toInt()
                dragShadowView.bottom = newSize.toInt()
                dragShadowView.background = BitmapDrawable(dragShadowView.resources, cp)
                // Drop targets receive the option index both as plain text and in the local state,
                // whose dropped flag starts false.
                val dragData: ClipData = ClipData.newPlainText("index", option.optionIndex.toString())
                ViewCompat.startDragAndDrop(
                    view,
                    dragData,
                    View.DragShadowBuilder(dragShadowView),
                    DragLocalState(view, false, option.optionIndex),
                    0

                )

                listener.answerDetached()
                }

                view.setOnTouchListener(drag)
                view.tag = "SourceDrag"
            }
            }
    }

}
