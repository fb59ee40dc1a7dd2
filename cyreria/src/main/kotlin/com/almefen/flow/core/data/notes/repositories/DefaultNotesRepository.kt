/*
 * Maps every notes call straight onto the server API. Each call goes over the network, has no
 * local copy to fall back on, and turns exceptions into a failed Result through runSafely.
 */
package com.almefen.flow.core.data.notes.repositories

import com.almefen.flow.core.data.notes.mappers.toData
import com.almefen.flow.core.data.notes.mappers.toDomain
import com.almefen.flow.core.data.notes.network.api.NotesApi
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.notes.repositories.NotesRepository
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.Result

class DefaultNotesRepository(
    private val notesApi: NotesApi,
) : NotesRepository {
    override suspend fun getNotesByUserId(userId: String): Result<List<Note>> = runSafely {
        notesApi.getByUserId(userId).map { it.toDomain() }
    }

    /**
     * A null from the API, meaning no such note, becomes DataNotFound. Network errors stay as
     * runSafely's failure.
     */
    override suspend fun getNote(id: String): Result<Note> = runSafely { notesApi.get(id)?.toDomain() }
        .flatMap { note -> if (note == null) Result.Failure(PersistenceError.DataNotFound) else Result.Success(note) }

    /**
     * Creates or replaces by id on the server, after mapping the domain note to its DTO.
     */
    override suspend fun save(note: Note): Result<Unit> = runSafely { notesApi.upsert(note.toData()) }

    override suspend fun delete(id: String): Result<Unit> = runSafely { notesApi.delete(id) }
}
