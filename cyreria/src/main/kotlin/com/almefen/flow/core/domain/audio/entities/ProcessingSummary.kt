package com.almefen.flow.core.domain.audio.entities

/**
 * What the steps after a recording produced. A step that did not run or failed leaves its part
 * null; [transcriptionSession] is the saved session.
 */
data class ProcessingSummary(
    val audioFilePath: String? = null,
    val audioMetadata: AudioMetadata? = null,
    val transcription: Transcription? = null,
    val enhancedTranscription: EnhancedTranscription? = null,
    val transcriptionSession: TranscriptionSession? = null,
    val startedAt: Long? = null,
    val completedAt: Long? = null,
)
