package com.almefen.flow.core.domain.audio.entities

/**
 * A user's dictation totals: words, average words per minute, and seconds saved against typing.
 */
data class TranscriptionStats(
    val userId: String,
    val words: Int,
    val wpm: Double,
    val timeSaved: Long,
)
