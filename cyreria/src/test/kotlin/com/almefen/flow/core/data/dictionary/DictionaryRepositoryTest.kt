/*
 * Checks DefaultDictionaryRepository against a Room database stored as a file in a temporary
 * folder and an in-memory DictionaryApi whose rows map acts as the server. Entries are saved
 * through the repository and server rows are set directly. Sync must then leave both sides holding
 * the same, newest entries. A delete that fails to reach the server must still win on the next
 * sync. Each test ends by closing the database and removing the folder.
 */
package com.almefen.flow.core.data.dictionary

import androidx.room.Room
import com.almefen.flow.core.data.database.AppDatabase
import com.almefen.flow.core.data.database.getAppDatabase
import com.almefen.flow.core.data.dictionary.network.DictionaryApi
import com.almefen.flow.core.data.dictionary.network.DictionaryEntryDto
import com.almefen.flow.core.data.dictionary.repositories.DefaultDictionaryRepository
import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The dictionary on a real database file, synced with an in-memory server table. */
class DictionaryRepositoryTest {
    /**
     * A fresh temporary folder per test instance gives the database a real file, so no state is
     * shared between tests.
     */
    private val folder: File = Files.createTempDirectory("cyreria-dict").toFile()
    private val database: AppDatabase = getAppDatabase(Room.databaseBuilder<AppDatabase>(name = File(folder, "test.db").absolutePath))

    /**
     * Rows are keyed by id, so upsert overwrites an entry with the same id and deleting an unknown
     * id does nothing; getByUserId returns only the rows of the given user.
     */
    private val server = object : DictionaryApi {
        val rows = mutableMapOf<String, DictionaryEntryDto>()
        override suspend fun getByUserId(userId: String) = rows.values.filter { it.userId == userId }
        override suspend fun upsert(entries: List<DictionaryEntryDto>) = entries.forEach { rows[it.id] = it }
        override suspend fun delete(id: String) {
            rows.remove(id)
        }
    }
    private val repository = DefaultDictionaryRepository(database.getDictionaryEntryDao(), server)

    @AfterTest
    fun tearDown() {
        // The database is closed before its folder is deleted, so the file is no longer held open.
        database.close()
        folder.deleteRecursively()
    }

    /**
     * Builds an entry of user u1 with the other fields fixed, so only id, term and updatedAt
     * differ between entries.
     */
    private fun entry(id: String, term: String, updatedAt: Long) = DictionaryEntry(id, "u1", term, null, true, 0, updatedAt)

    @Test
    fun syncKeepsTheNewerCopyOfEachEntryOnBothSides() = runBlocking<Unit> {
        // Four cases for sync: a is newer locally (20 against 10), b is newer on the server (20
        // against 10), c exists only locally and d only on the server.
        repository.save(entry("a", "local newer", 20))
        repository.save(entry("b", "local older", 10))
        repository.save(entry("c", "only here", 5))
        server.rows["a"] = DictionaryEntryDto("a", "u1", "server older", null, true, 0, 10)
        server.rows["b"] = DictionaryEntryDto("b", "u1", "server newer", "Server", false, 0, 20)
        server.rows["d"] = DictionaryEntryDto("d", "u1", "only there", null, true, 0, 5)

        repository.sync("u1")

        // The expected order is by lowercased term: "local newer", "only here", "only there",
        // "server newer"; observeEntries must return entries in this order.
        val expected = listOf(
            entry("a", "local newer", 20), entry("c", "only here", 5), entry("d", "only there", 5),
            DictionaryEntry("b", "u1", "server newer", "Server", false, 0, 20),
        ).sortedBy { it.term.lowercase() }
        assertEquals(expected, repository.observeEntries("u1").first())
        // The server side is compared by terms only, because its rows are DTOs and not domain
        // entries.
        assertEquals(expected.map { it.term }.toSet(), server.rows.values.map { it.term }.toSet())
    }

    @Test
    fun anEntryDeletedWhileTheServerFailsStaysDeletedAfterSync() = runBlocking<Unit> {
        repository.save(entry("a", "gone", 10))
        repository.sync("u1")
        // Delegates every call to server except delete, which throws, so the deletion reaches the
        // database but not the server.
        val offline = object : DictionaryApi by server {
            override suspend fun delete(id: String) = error("offline")
        }
        DefaultDictionaryRepository(database.getDictionaryEntryDao(), offline).delete("a")

        // The app gives each use case its own repository.
        DefaultDictionaryRepository(database.getDictionaryEntryDao(), server).sync("u1")

        // The repository used for the sync is new, so the deletion can only be known from the
        // database; a sync that pulled entry a back from the server would fail both checks.
        assertEquals(emptyList(), repository.observeEntries("u1").first())
        assertEquals(emptySet(), server.rows.keys)
    }
}
