package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.time.Clock

/**
 * Handles pointer input events to detect user interaction.
 *
 * This pointer input event handler captures and processes all pointer events to detect
 * user interaction within the application. It automatically updates the provided
 * last interaction time state whenever a user interacts with the screen.
 *
 * @property lastInteractionTime The mutable state to track the last detected user interaction time.
 */
internal class InteractionPointerHandler(
    private val lastInteractionTime: MutableState<Long>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Runs until the pointer input scope is cancelled. Events are not consumed, so other
            // handlers still receive them, and any event refreshes the time.
            while (true) {
                awaitPointerEvent()
                // Stored in whole epoch seconds, so readers must compare against seconds.
                lastInteractionTime.value = Clock.System.now().epochSeconds
            }
        }
    }
}
