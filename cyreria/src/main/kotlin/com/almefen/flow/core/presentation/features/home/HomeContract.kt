package com.almefen.flow.core.presentation.features.home

import com.almefen.flow.core.domain.audio.entities.TranscriptionStats

data class HomeState(
    val transcriptionStats: TranscriptionStats? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Labels of the hold-to-talk keys, e.g. ["Ctrl", "Win", "Space"]. */
    val holdKeys: List<String> = emptyList(),
    val isRecording: Boolean = false,
    /** True when the "show bubble" hint is to be offered (the bubble is hidden). */
    val bubbleEnabled: Boolean = false,
)

sealed interface HomeEvent {
    data object Initialize : HomeEvent
    data object ShowBubble : HomeEvent
}
