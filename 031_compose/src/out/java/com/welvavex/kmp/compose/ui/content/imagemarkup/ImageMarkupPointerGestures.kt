/*
 * Runs an endless pointer loop that turns single-pointer gestures into markup items. pressCount
 * tracks how many pointers are down. The first press starts a markup from that pointer's position
 * and the current scale, color and stroke width, and any further press cancels it. Other events
 * move the markup only while mode holds 1. On the last release, a markup in mode 1 is passed to
 * onMarkupAdded, then the state is reset.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import com.welvavex.kmp.compose.ui.common.MarkupItem

/**
 * Handles pointer events for drawing markups on the canvas.
 */
internal suspend fun AwaitPointerEventScope.imageMarkupPointerGestures(
    pressCount: MutableState<Int>,
    imageScale: MutableState<Float>,
    markupColor: MutableState<Color>,
    strokeWidth: MutableState<Float?>,
    start: MutableState<Offset?>,
    mode: MutableState<Int?>,
    markupItem: MutableState<MarkupItem?>,
    invalidations: MutableState<Int>,
    onMarkupAdded: (MarkupItem) -> Unit
) {
    while (true) {
        val pointerEvent = this.awaitPointerEvent()

        if (pointerEvent.type == PointerEventType.Press) {
            pressCount.value = pressCount.value + 1

            if (pressCount.value == 1) {
                val currentEvent = pointerEvent.changes[0]
                val x = currentEvent.position.x
                val y = currentEvent.position.y
                val scale = imageScale.value
                val color = markupColor.value
                // Throws if strokeWidth is still null when a first press arrives.
                val width = strokeWidth.value!!

                startMarkup(start, mode, markupItem, invalidations, x, y, scale, color, width)
            } else {
                cancelMarkup(mode, markupItem, start)
            }
        } else if (pointerEvent.type == PointerEventType.Release) {
            pressCount.value = pressCount.value - 1

            // With two fingers down, the first release leaves the count at 1, so nothing is
            // reported, yet the reset below still runs.
            if (pressCount.value == 0) {
                if (mode.value == 1) {
                    markupItem.value?.let { onMarkupAdded(it) }
                }
            }

            resetMarkup(mode, markupItem, start)
        } else if (mode.value == 1) {
            start.value = null
            moveMarkup(start, markupItem, invalidations, pointerEvent.changes, imageScale.value)
        }
    }
}
