/*
 * Converts a domain Note into the detail screen's NoteState, field by field, with two small
 * conversions.
 */
package com.almefen.flow.core.presentation.features.notes.detail

import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.utils.toLocalDate

class NoteMapper {

    /**
     * A null transcriptionSessionId becomes an empty string to fit NoteState's non-null field.
     * createdAt is stored twice, as the raw Long and as a LocalDate. isSaving, isLoading and error
     * keep their defaults, so the result still has isLoading true until a caller copies it.
     */
    fun map(note: Note) =
        NoteState(
            noteId = note.id,
            transcriptionSessionId =  note.transcriptionSessionId.orEmpty(),
            title = note.title,
            content = note.content,
            summary = note.summary,
            tags = note.tags,
            category = note.category,
            isFavorite = note.isFavorite,
            isArchived = note.isArchived,
            createdAt = note.createdAt.toLocalDate(),
            createdAtMillis = note.createdAt,
            userId = note.userId,
            updatedAtMillis = note.updatedAt,
        )

}
