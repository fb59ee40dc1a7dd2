package com.almefen.flow.core.presentation.features.bubble

/** Draws the floating recording bubble; the UI layer supplies it. */
interface BubbleRenderer {
    fun setOnEvent(onEvent: (BubbleOverlayEvent) -> Unit)

    fun updateState(newState: BubbleOverlayState)

    fun showBubble()

    fun removeBubble()
}
