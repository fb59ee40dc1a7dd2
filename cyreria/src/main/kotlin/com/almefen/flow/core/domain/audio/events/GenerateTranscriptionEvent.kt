/*
 * Describes one recording session as a sealed set of events, from start through recording,
 * loudness updates and transcribed segments to completion, an empty result, cancellation or
 * failure. Every event carries sessionId, and sealing lets a when over the events be exhaustive
 * without an else branch.
 */
package com.almefen.flow.core.domain.audio.events

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.values.AppError

/**
 * Events for transcription processing flow.
 */
sealed interface GenerateTranscriptionEvent {
    /** The recording session the event belongs to, so events of an ended session can be told apart. */
    val sessionId: String

    // Lifecycle
    data class Started(override val sessionId: String) : GenerateTranscriptionEvent
    data class RecordingStarted(override val sessionId: String) : GenerateTranscriptionEvent
    data class Recording(override val sessionId: String) : GenerateTranscriptionEvent
    data class RecordingCompleted(override val sessionId: String) : GenerateTranscriptionEvent
    data class RecordingCancelled(override val sessionId: String) : GenerateTranscriptionEvent
    data class TranscriptionStarted(override val sessionId: String) : GenerateTranscriptionEvent
    /**
     * Carries one TranscriptionFrame rather than the whole transcription.
     */
    data class TranscriptionSegment(override val sessionId: String, val segment: TranscriptionFrame) : GenerateTranscriptionEvent
    /**
     * Unlike TranscriptionCompleted, this carries no transcription or audio metadata.
     */
    data class TranscriptionEmpty(override val sessionId: String) : GenerateTranscriptionEvent

    /** Input loudness from 0 (silence) to 1. */
    data class AmplitudeChanged(override val sessionId: String, val amplitude: Float) : GenerateTranscriptionEvent
    data class TranscriptionCompleted(
        override val sessionId: String,
        val transcription: Transcription,
        val audioMetadata: AudioMetadata
    ) : GenerateTranscriptionEvent {
        /**
         * Read from transcription.transcript on each access. As a body property, it is left out of
         * the data class's equals, hashCode, toString and copy.
         */
        val text: String get() = transcription.transcript
    }

    // Error states
    data class Failed(override val sessionId: String, val error: AppError) : GenerateTranscriptionEvent
}
