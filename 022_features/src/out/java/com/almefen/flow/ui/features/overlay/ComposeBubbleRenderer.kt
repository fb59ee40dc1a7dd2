package com.almefen.flow.ui.features.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import com.almefen.flow.core.presentation.features.bubble.BubbleRenderer

/**
 * Compose implementation of [BubbleRenderer].
 *
 * Owns no platform window — placement is decided externally by whoever adds
 * [Render] to the scene.
 *
 * State is held in plain Compose `mutableStateOf`, so [updateState],
 * [showBubble] and [removeBubble] recompose [Render].
 */
class ComposeBubbleRenderer : BubbleRenderer {

    private val visible = mutableStateOf(false)
    private val state = mutableStateOf(BubbleOverlayState())
    /**
     * Plain field, not Compose state: replacing the callback does not recompose, and the lambda in
     * Render reads it only when an event fires, so a later setOnEvent still takes effect.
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

    /**
     * Emits the bubble composable if visible. Call inside any Compose scene
     * where the overlay should render.
     */
    @Composable
    fun Render() {
        // While hidden, nothing is emitted, but state is kept, so showBubble brings back the last
        // state set by updateState.
        if (!visible.value) return
        val current = state.value
        // Events arriving before setOnEvent is called are dropped, because the null callback is
        // skipped.
        BubbleOverlayContent(
            state = current,
            onEvent = { event -> onEvent?.invoke(event) },
        )
    }
}
