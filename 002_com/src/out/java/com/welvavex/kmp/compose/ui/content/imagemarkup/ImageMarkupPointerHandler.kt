/*
 * Runs an endless pointer loop that turns press, release and other events into start, cancel,
 * commit and move calls on shared Compose state. pressCount counts the pointers that are down
 * across events, so it must start at zero and stay in step with every press and release. A markup
 * reaches onMarkupAdded only when the last pointer lifts while mode is 1.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import com.welvavex.kmp.compose.ui.common.MarkupItem

internal suspend fun AwaitPointerEventScope.handleImageMarkupPointers(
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
        val event: PointerEvent = awaitPointerEvent()
        when {
            event.type == PointerEventType.Press -> {
                pressCount.value = pressCount.value + 1
                // Only a single pointer starts a markup; a second one cancels it.
                if (pressCount.value == 1) {
                    // Only the first change is read, and strokeWidth must already hold a value by
                    // this point because !! throws on null.
                    val change = event.changes[0]
                    startMarkup(
                        start,
                        mode,
                        markupItem,
                        invalidations,
                        change.position.x,
                        change.position.y,
                        imageScale.value,
                        markupColor.value,
                        strokeWidth.value!!
                    )
                } else {
                    cancelMarkup(mode, markupItem, start)
                }
            }

            event.type == PointerEventType.Release -> {
                pressCount.value = pressCount.value - 1
                // Example: with two pointers down, the first release leaves pressCount at 1 and
                // skips the commit. Only a release that brings it to 0 while mode is 1 passes the
                // item on.
                if (pressCount.value == 0 && mode.value == 1) {
                    markupItem.value?.let {
                        onMarkupAdded(it)
                    }
                }
                // The reset runs on every release, whether or not a markup was committed.
                resetMarkup(mode, markupItem, start)
            }

            // Events that are neither a press nor a release are acted on only while mode is 1. In
            // any other mode they are dropped.
            mode.value == 1 -> {
                start.value = null
                moveMarkup(start, markupItem, invalidations, event.changes, imageScale.value)
            }
        }
    }
}
