package com.aldenor.orpheodroidui.stop.draganddrop.view_model

/**
 * An image answer of a quiz, known by its option index.
 */
class ImageAnswer(val optionIndex: Int)
