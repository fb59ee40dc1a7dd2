package com.almefen.flow.core.domain.dictionary.entities

/**
 * A word or phrase of the user's personal dictionary. The speech-to-text service is told to listen
 * for [term]; when [replacement] is set, [term] is written as [replacement] in dictated text.
 * A disabled entry does neither.
 */
data class DictionaryEntry(
    val id: String,
    val userId: String,
    val term: String,
    val replacement: String? = null,
    val isEnabled: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
)
