package com.almefen.flow.core.domain.notes.repositories

import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.values.Result

interface NotesRepository {
    suspend fun getNotesByUserId(userId: String): Result<List<Note>>

    /** PersistenceError.DataNotFound when there is no note [id]. */
    suspend fun getNote(id: String): Result<Note>

    /** Creates the note, or replaces the one with the same id. */
    suspend fun save(note: Note): Result<Unit>

    suspend fun delete(id: String): Result<Unit>
}
