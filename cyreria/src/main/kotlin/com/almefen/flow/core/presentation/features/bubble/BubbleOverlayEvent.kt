package com.almefen.flow.core.presentation.features.bubble

/**
 * Events raised by the bubble overlay.
 */
sealed interface BubbleOverlayEvent {
    /** The bubble was tapped. */
    data object HandleTap : BubbleOverlayEvent

    /** The bubble should be dismissed. */
    data object Dismiss : BubbleOverlayEvent

    /** The current recording should be cancelled. */
    data object CancelRecording : BubbleOverlayEvent
}
