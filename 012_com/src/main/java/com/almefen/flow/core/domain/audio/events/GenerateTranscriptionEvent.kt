package com.almefen.flow.core.domain.audio.events

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.service.AudioEvent
import com.almefen.flow.core.domain.values.AppError

/**
 * Events for transcription processing flow.
 */
sealed interface GenerateTranscriptionEvent {
    // Lifecycle
    object Started : GenerateTranscriptionEvent
    /**
     * Unlike the data object AlreadyRunning, these plain objects get no generated toString, so
     * logs show the class name with a hash.
     */
    object RecordingStarted : GenerateTranscriptionEvent
    object Recording : GenerateTranscriptionEvent
    object RecordingCompleted : GenerateTranscriptionEvent
    object RecordingCancelled : GenerateTranscriptionEvent
    object TranscriptionStarted : GenerateTranscriptionEvent
    data class TranscriptionSegment(val segment: TranscriptionFrame) : GenerateTranscriptionEvent
    data object TranscriptionEmpty : GenerateTranscriptionEvent

    /** A recorder event passed on while recording. */
    data class AudioLevel(val event: AudioEvent) : GenerateTranscriptionEvent

    /** Input loudness from 0 (silence) to 1. */
    data class AmplitudeChanged(val amplitude: Float) : GenerateTranscriptionEvent
    data class TranscriptionCompleted(
        val transcription: Transcription,
        val audioMetadata: AudioMetadata
    ) : GenerateTranscriptionEvent

    // Error states
    data object AlreadyRunning : GenerateTranscriptionEvent
    data class Failed(val error: AppError) : GenerateTranscriptionEvent
}
