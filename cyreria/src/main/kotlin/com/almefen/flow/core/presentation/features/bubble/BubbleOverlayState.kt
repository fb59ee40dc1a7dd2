/*
 * Holds the three values the bubble overlay shows, copied out of a TranscriptState; the defaults
 * describe an idle bubble with zero amplitude.
 */
package com.almefen.flow.core.presentation.features.bubble

import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptState
import kotlinx.serialization.Serializable

@Serializable
data class BubbleOverlayState(
    val isRecording: Boolean = false,
    val amplitude: Float = 0f,
    val isProcessing: Boolean = false,
) {
    companion object {
        fun from(state: TranscriptState) = BubbleOverlayState(state.isRecording, state.amplitude, state.isProcessing)
    }
}
