package com.almefen.flow.core.domain.dictionary.repositories

import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

interface DictionaryRepository {
    /** The user's entries, sorted by term, again after every change. */
    fun observeEntries(userId: String): Flow<List<DictionaryEntry>>

    suspend fun getEntries(userId: String): Result<List<DictionaryEntry>>

    /** PersistenceError.DataNotFound when there is no entry [id]. */
    suspend fun getEntry(id: String): Result<DictionaryEntry>

    /** Creates the entry, or replaces the one with the same id. */
    suspend fun save(entry: DictionaryEntry): Result<Unit>

    suspend fun delete(id: String): Result<Unit>

    /** Brings the entries on this machine and the server's in line (the newer copy of each wins). */
    suspend fun sync(userId: String): Result<Unit>
}
