package com.almefen.flow.core.domain.audio.entities

/** The transcription of a whole recording sent at once; [duration] in seconds. */
data class FullTranscription(
    val transcript: String,
    val confidence: Double,
    val duration: Double,
    val wordsCount: Int,
)
