package com.almefen.flow.core.domain.audio.entities

/**
 * One result from a streaming speech-to-text session. Interim frames are replaced by later ones;
 * a frame that is [isFinal] and [speechFinal] closes a spoken segment. Times are in seconds.
 */
data class TranscriptionFrame(
    val transcript: String,
    val isFinal: Boolean,
    val speechFinal: Boolean,
    val startTime: Double = 0.0,
    val duration: Double = 0.0,
    val confidence: Double = 0.0,
    val speaker: Int? = null,
    val translation: Translation? = null,
) {
    /** The segment translated into [language] (ISO 639-1). */
    data class Translation(
        val text: String,
        val language: String? = null,
    )
}
