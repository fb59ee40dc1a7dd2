package com.almefen.flow.core.presentation.features.bubble

import kotlinx.serialization.Serializable

/**
 * Defaults describe the idle bubble: not recording, silent, not processing.
 */
@Serializable
data class BubbleOverlayState(
    val isRecording: Boolean = false,
    val amplitude: Float = 0f,
    val isProcessing: Boolean = false,
)
