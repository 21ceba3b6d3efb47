package com.aldenor.orpheodroidui.stop.draganddrop

/**
 * How a drag starts on an answer view (see SourceDrag).
 */
interface StartDragBehaviour
