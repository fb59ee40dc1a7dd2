package com.almefen.flow.core.presentation.features.bubble

import kotlinx.serialization.Serializable

/**
 * Visual state of the bubble overlay: whether recording is active and the
 * current audio amplitude.
 */
@Serializable
data class BubbleOverlayState(
    val isRecording: Boolean = false,
    val amplitude: Float = 0f
)
