package com.welvavex.kmp.compose.ui.content.map

/**
 * Sealed, so a when over these events must handle all three cases.
 */
sealed class MapActionEvent {
    /**
     * Event for the capture action
     */
    data object CaptureActionEvent : MapActionEvent()

    /**
     * Event for the zoom in action
     */
    data object ZoomInEvent : MapActionEvent()

    /**
     * Event for the zoom out action
     */
    data object ZoomOutEvent : MapActionEvent()
}
