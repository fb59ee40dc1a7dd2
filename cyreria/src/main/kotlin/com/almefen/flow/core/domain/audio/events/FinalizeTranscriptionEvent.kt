package com.almefen.flow.core.domain.audio.events

import com.almefen.flow.core.domain.audio.entities.ProcessingSummary
import com.almefen.flow.core.domain.values.AppError

/**
 * Progress of the steps that follow a recording (upload, session, statistics, word usage).
 */
sealed interface FinalizeTranscriptionEvent {
    data class Started(val sessionId: String) : FinalizeTranscriptionEvent

    data class Completed(val sessionId: String, val summary: ProcessingSummary) : FinalizeTranscriptionEvent

    data class Failed(val sessionId: String, val error: AppError) : FinalizeTranscriptionEvent
}
