package com.almefen.flow.core.domain.audio.entities

/**
 * One transcription result; isFinal and speechFinal are carried as separate flags. translation
 * holds the translated text when live translation was on.
 */
data class Transcription(
    val duration: Double,
    val start: Double,
    val transcript: String,
    val confidence: Double,
    val wordsCount: Int,
    val isFinal: Boolean,
    val speechFinal: Boolean,
    val translation: String? = null,
)
