/*
 * Holds a text, a highlighted range given by start and end indices, and an optional colour string.
 */
package com.welvavex.kmp.compose.ui.content.module

class HighlightedString constructor(
    rawString: String,
    startHighlight: Int,
    endHighlight: Int,
    textColor: String?
) {
    val rawString: String = rawString
    val startHighlight: Int = startHighlight
    val endHighlight: Int = endHighlight
    val textColor: String? = textColor
}
