package com.aldenor.orpheodroidui.stop.draganddrop

/**
 * The answer sits in a scrolling list: a move across the list starts the drag, a move along it
 * scrolls.
 */
class ScrollableStartDragBehavior : StartDragBehaviour
