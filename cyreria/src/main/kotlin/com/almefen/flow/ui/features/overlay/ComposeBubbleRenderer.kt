/*
 * Adapts the BubbleRenderer interface to Compose: showBubble, removeBubble and updateState only
 * write snapshot state, and Render reads it, so any composition calling Render recomposes when
 * they change. The handler is looked up on each event, so setOnEvent may come before or after
 * rendering.
 */
package com.almefen.flow.ui.features.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import com.almefen.flow.core.presentation.features.bubble.BubbleRenderer

class ComposeBubbleRenderer : BubbleRenderer {
    private val visible = mutableStateOf(false)
    private val state = mutableStateOf(BubbleOverlayState())
    /**
     * Stays null until setOnEvent is called; events raised before that are dropped.
     */
    private var onEvent: ((BubbleOverlayEvent) -> Unit)? = null

    override fun setOnEvent(onEvent: (BubbleOverlayEvent) -> Unit) {
        this.onEvent = onEvent
    }

    override fun updateState(newState: BubbleOverlayState) {
        state.value = newState
    }

    override fun showBubble() {
        visible.value = true
    }

    override fun removeBubble() {
        visible.value = false
    }

    @Composable
    fun Render() {
        // Reading visible subscribes this composition, so toggling it adds or removes the overlay.
        if (!visible.value) return
        BubbleOverlayContent(
            state = state.value,
            onEvent = { event -> onEvent?.invoke(event) }
        )
    }
}
