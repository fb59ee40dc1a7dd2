/*
 * Runs an endless loop over pointer events and counts the pointers that are down in pressCount.
 * The first press calls startMarkup with that pointer's position, the image scale, the color and
 * the stroke width. A further press calls cancelMarkup. Other events call moveMarkup while mode is
 * 1. After a release, if the count is back to 0 and mode is still 1, the current markupItem goes
 * to onMarkupAdded.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import com.welvavex.kmp.compose.ui.common.MarkupItem

private suspend fun AwaitPointerEventScope.handleImageMarkupPointer(
    pressCount: MutableState<Int>,
    imageScale: MutableState<Float>,
    markupColor: MutableState<Color>,
    strokeWidth: MutableState<Float?>,
    start: MutableState<Offset?>,
    mode: MutableState<Int>,
    markupItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    onMarkupAdded: (MarkupItem) -> Unit,
) {
    while (true) {
        val event = awaitPointerEvent()
        when (event.type) {
            PointerEventType.Press -> {
                pressCount.value += 1
                // Only the first pointer starts markup, so a second pointer (count 1 to 2) cancels
                // it.
                if (pressCount.value == 1) {
                    // strokeWidth must be non-null by the first press, or the !! throws a
                    // NullPointerException.
                    startMarkup(
                        start = start,
                        mode = mode,
                        markupItem = markupItem,
                        invalidations = invalidations,
                        x = event.changes[0].position.x,
                        y = event.changes[0].position.y,
                        scale = imageScale.value,
                        color = markupColor.value,
                        strokeWidth = strokeWidth.value!!,
                    )
                } else {
                    cancelMarkup(mode, markupItem, start)
                }
            }
            PointerEventType.Release -> {
                pressCount.value -= 1
                // mode 1: a markup item is being drawn
                if (pressCount.value == 0 && mode.value == 1) {
                    markupItem.value?.let { markup -> onMarkupAdded(markup) }
                }
                // This runs after every release, so with two pointers down, lifting one (count 2
                // to 1) resets the markup without adding it.
                resetMarkup(mode, markupItem, start)
            }
            else -> {
                if (mode.value == 1) {
                    start.value = null
                    moveMarkup(start, markupItem, invalidations, event.changes, imageScale.value)
                }
            }
        }
    }
}
