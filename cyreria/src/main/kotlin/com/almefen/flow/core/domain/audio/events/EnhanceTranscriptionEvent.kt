/*
 * Reports a session's transcription enhancement as started, completed with the result and original
 * text, or failed. The interface is not sealed, so a when over it needs an else branch.
 */
package com.almefen.flow.core.domain.audio.events

import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.values.AppError

interface EnhanceTranscriptionEvent {
    data class Started(val sessionId: String) : EnhanceTranscriptionEvent

    data class Completed(val sessionId: String, val response: EnhancedTranscription, val originalText: String) :
        EnhanceTranscriptionEvent

    data class Failed(val sessionId: String, val error: AppError) :
        EnhanceTranscriptionEvent
}
