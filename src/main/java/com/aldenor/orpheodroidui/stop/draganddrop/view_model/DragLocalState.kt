package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.view.View

/**
 * Local state of an answer drag: the view it started from, whether a target took it, and the
 * answer's option index.
 */
class DragLocalState(val view: View, var isDropped: Boolean, val optionIndex: Int)
