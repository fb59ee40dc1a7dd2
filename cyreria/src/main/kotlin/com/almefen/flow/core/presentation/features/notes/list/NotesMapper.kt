/*
 * Converts domain notes into NotesState list items one to one, keeping input order.
 */
package com.almefen.flow.core.presentation.features.notes.list

import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.utils.toLocalDate

import kotlin.time.DurationUnit
import kotlin.time.toDuration

class NotesMapper {

    /**
     * Duration and audioFileName stay null when a note has no transcription session; audioDuration
     * is read as seconds, so 90 becomes 1m 30s, and each item starts with isPlaying false.
     */
    fun map(notes: List<Note>): List<NotesState.AudioNote> = notes.map { note ->
        NotesState.AudioNote(
            id = note.id,
            title = note.title,
            transcription = note.content,
            duration = note.transcriptionSession?.audioDuration?.toDuration(DurationUnit.SECONDS),
            createdAt = note.createdAt.toLocalDate(),
            audioFileName = note.transcriptionSession?.audioFileName,
            isPlaying = false,
        )
    }
}
