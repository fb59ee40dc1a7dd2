package com.almefen.flow.core.presentation.platform.overlay

import com.almefen.flow.core.presentation.coordinator.BubbleOverlayCoordinator
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import com.almefen.flow.core.presentation.features.bubble.BubbleRenderer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Desktop bubble: the renderer (an always-on-top Compose window in the UI layer) draws it; this
 * class keeps it in step with the recording state and hands its taps on as [events].
 */
class DesktopBubbleOverlayCoordinator(
    private val bubbleRenderer: BubbleRenderer,
) : BubbleOverlayCoordinator {
    private val _events = MutableSharedFlow<BubbleOverlayEvent>(extraBufferCapacity = 8)
    override val events: SharedFlow<BubbleOverlayEvent> = _events.asSharedFlow()

    private var visible = false
    private var lastState = BubbleOverlayState()

    override fun initialize() {
        bubbleRenderer.setOnEvent { _events.tryEmit(it) }
    }

    override fun showState(state: BubbleOverlayState) {
        lastState = state
        bubbleRenderer.updateState(state)
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        if (visible) bubbleRenderer.showBubble() else bubbleRenderer.removeBubble()
    }

    /** A screen was added or removed: show the bubble again so it is placed on a present screen. */
    override fun onDisplayChanged() {
        if (!visible) return
        bubbleRenderer.removeBubble()
        bubbleRenderer.updateState(lastState)
        bubbleRenderer.showBubble()
    }

    override fun cleanup() {
        bubbleRenderer.removeBubble()
        bubbleRenderer.setOnEvent {}
    }
}
