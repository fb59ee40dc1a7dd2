package com.almefen.flow.core.data.dictionary.repositories

import com.almefen.flow.core.data.database.dao.DictionaryEntryDao
import com.almefen.flow.core.data.database.entity.DictionaryEntryEntity
import com.almefen.flow.core.data.dictionary.network.DictionaryApi
import com.almefen.flow.core.data.dictionary.network.DictionaryEntryDto
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import com.almefen.flow.core.domain.dictionary.repositories.DictionaryRepository
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.PersistenceError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.concurrent.ConcurrentHashMap

/**
 * The entries live in the database on this machine, so dictation works offline. A removal is also
 * sent to the server at once (one that fails there is sent again by [sync]); [sync] does the rest.
 */
class DefaultDictionaryRepository(
    private val dictionaryEntryDao: DictionaryEntryDao,
    private val dictionaryApi: DictionaryApi,
) : DictionaryRepository, Loggeable {
    override fun observeEntries(userId: String): Flow<List<DictionaryEntry>> =
        dictionaryEntryDao.observeByUserId(userId).map { entries -> entries.map { it.toDomain() } }

    /**
     * Reads only the local table; the server is never contacted here.
     */
    override suspend fun getEntries(userId: String): Result<List<DictionaryEntry>> = runSafely {
        dictionaryEntryDao.getByUserId(userId).map { it.toDomain() }
    }

    /**
     * Two failures stay apart. A DAO exception is turned into a failure by runSafely, while a
     * missing row comes through as a null and becomes DataNotFound in flatMap.
     */
    override suspend fun getEntry(id: String): Result<DictionaryEntry> =
        runSafely { dictionaryEntryDao.getById(id)?.toDomain() }.flatMap { entry ->
            entry?.let { Result.Success(it) } ?: Result.Failure(PersistenceError.DataNotFound)
        }

    /**
     * Writes locally only. The server gets the entry at the next sync, if it has no row with that
     * id or its row has an older updatedAt.
     */
    override suspend fun save(entry: DictionaryEntry): Result<Unit> = runSafely {
        dictionaryEntryDao.upsert(listOf(entry.toEntity()))
    }

    /**
     * The server delete is tried only after the local one succeeded. Its failure is caught by its
     * own runSafely, so it does not throw out of delete. The id is queued instead, to be retried
     * at the start of the next sync.
     */
    override suspend fun delete(id: String): Result<Unit> = runSafely {
        dictionaryEntryDao.delete(id)
    }.onSuccess {
        runSafely { dictionaryApi.delete(id) }.onFailure {
            pendingRemoteDeletes.add(id)
            warn { "Dictionary entry $id not removed on the server: $it" }
        }
    }

    /**
     * Queued deletes must run before the merge. Otherwise an entry removed here but still on the
     * server would count as server-only and be written back into the local table. If any server
     * call throws, runSafely ends the whole sync: the ids not yet sent stay queued and no merge
     * happens.
     */
    override suspend fun sync(userId: String): Result<Unit> = runSafely {
        // Iterates over a copy, so ids queued by a concurrent delete do not disturb the loop; they
        // wait for the next sync.
        pendingRemoteDeletes.toList().forEach { id ->
            dictionaryApi.delete(id)
            // An id is removed only after its server delete returned, so an id that fails stays
            // queued.
            pendingRemoteDeletes.remove(id)
        }
        val local = dictionaryEntryDao.getByUserId(userId).associateBy { it.id }
        val remote = dictionaryApi.getByUserId(userId).map { it.toEntity() }.associateBy { it.id }
        // Last writer wins by updatedAt. For example, local 100 and server 200 means the server
        // row is copied down; equal times copy nothing either way. Rows that exist only on the
        // server are always copied down.
        val newerRemote = remote.values.filter { row -> local[row.id].let { it == null || it.updatedAt < row.updatedAt } }
        // The mirror image: rows that exist only locally, or with the newer updatedAt, are sent
        // up.
        val newerLocal = local.values.filter { row -> remote[row.id].let { it == null || it.updatedAt < row.updatedAt } }
        dictionaryEntryDao.upsert(newerRemote)
        dictionaryApi.upsert(newerLocal.map { it.toDto() })
    }

    // Shared: each use case is given its own repository, so the one that syncs is not the one that deleted.
    private companion object {
        /**
         * A concurrent set, since separate repository instances may touch it at once. It lives in
         * memory, so queued ids do not outlive the process.
         */
        val pendingRemoteDeletes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }
}

/**
 * The four mappers pass all seven fields by position. The argument order must match the
 * constructor order of each target type.
 */
internal fun DictionaryEntryEntity.toDomain() = DictionaryEntry(id, userId, term, replacement, isEnabled, createdAt, updatedAt)

internal fun DictionaryEntry.toEntity() = DictionaryEntryEntity(id, userId, term, replacement, isEnabled, createdAt, updatedAt)

internal fun DictionaryEntryDto.toEntity() = DictionaryEntryEntity(id, userId, term, replacement, isEnabled, createdAt, updatedAt)

internal fun DictionaryEntryEntity.toDto() = DictionaryEntryDto(id, userId, term, replacement, isEnabled, createdAt, updatedAt)
