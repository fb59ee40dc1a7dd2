/*
 * Immutable state for one note, joining the stored note fields with temporary flags for saving,
 * loading and errors.
 */
package com.almefen.flow.core.presentation.features.notes.detail

import kotlinx.datetime.LocalDate

/**
 * Defaults describe a note that has not been loaded: empty strings, zero timestamps, a null
 * createdAt, and isLoading true.
 */
data class NoteState(
    val noteId: String = "",
    val userId: String = "",
    val transcriptionSessionId: String = "",
    val title: String = "",
    val content: String = "",
    val summary: String? = null,
    val tags: List<String> = emptyList(),
    val category: String? = null,
    val isFavorite: Boolean = false,
    val isArchived: Boolean = false,
    val createdAt: LocalDate? = null,
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
    val isSaving: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null
)
