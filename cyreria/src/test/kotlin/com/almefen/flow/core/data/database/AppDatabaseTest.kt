/*
 * Checks the Room DAOs and AppDatabase.clearAllData against a real database file in a temporary
 * folder. The database is held in a var so a test can close it, reopen the same path and confirm
 * the data persisted. tearDown closes whichever instance is current and deletes the folder. The
 * tests cover upsert replacing by key, missed lookups returning null, session queries filtered by
 * user and creation range in descending order, and a template lookup that ignores case and skips
 * inactive rows.
 */
package com.almefen.flow.core.data.database

import androidx.room.Room
import com.almefen.flow.core.data.database.entity.LocalConfigEntity
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity
import com.almefen.flow.core.data.database.entity.TranscriptionSessionEntity
import com.almefen.flow.core.data.database.entity.UserEntity
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

/** The Room DAOs against a real database file (bundled SQLite) in a temporary folder. */
class AppDatabaseTest {
    private val folder: File = Files.createTempDirectory("cyreria-db").toFile()
    private val path = File(folder, "test.db").absolutePath
    private var database = open()

    /**
     * With the destructive fallback, a schema version change drops and recreates all tables
     * instead of failing to open.
     */
    private fun open(): AppDatabase =
        getAppDatabase(Room.databaseBuilder<AppDatabase>(name = path).fallbackToDestructiveMigration(dropAllTables = true))

    @AfterTest
    fun tearDown() {
        database.close()
        folder.deleteRecursively()
    }

    private fun config(userId: String, mic: String?) = LocalConfigEntity(
        userId = userId, selectedMic = mic, enableTranslation = true, aiEnhancement = false, smartFormat = true,
        keyterms = "Kotlin|Room", bubbleEnabled = true, onboarded = false, liveTranscription = true,
    )

    @Test
    fun localConfigIsKeptPerUserAndSurvivesReopening() = runBlocking<Unit> {
        database.getLocalConfigDao().upsert(config("alice", "mic-a"))
        database.getLocalConfigDao().upsert(config("bob", "mic-b"))
        // The second upsert for alice replaces her row, so after reopening she has mic-c and bob
        // keeps mic-b.
        database.getLocalConfigDao().upsert(config("alice", "mic-c"))
        database.close()
        database = open()

        assertEquals(config("alice", "mic-c"), database.getLocalConfigDao().getConfig("alice"))
        assertEquals("mic-b", database.getLocalConfigDao().getConfig("bob")?.selectedMic)
        assertNull(database.getLocalConfigDao().getConfig("carol"))
    }

    @Test
    fun userUpsertUpdatesTheRowWithTheSameId() = runBlocking<Unit> {
        val user = UserEntity(
            id = "u1", authId = "auth-1", email = "a@example.org", createdAt = "2024-05-01T10:00:00Z",
            updatedAt = "2024-05-01T10:00:00Z", autoDetect = true, interactionSounds = false, privacyMode = false,
            speechToTextProvider = "soniox", enableSpeakerDiarization = false,
        )
        database.getUserDao().upsert(user)
        database.getUserDao().upsert(user.copy(fullName = "Alice", languages = "en,de"))

        assertEquals(user.copy(fullName = "Alice", languages = "en,de"), database.getUserDao().getByAuthId("auth-1"))
        // The lookup is by authId, so the row's own id "u1" finds nothing.
        assertNull(database.getUserDao().getByAuthId("u1"))
    }

    @Test
    fun sessionsAreReadByUserAndCreationRangeNewestFirst() = runBlocking<Unit> {
        fun session(id: String, user: String, createdAt: Long) = TranscriptionSessionEntity(
            id = id, userId = user, audioFilePath = null, audioFileName = "$id.pcm", audioFileSize = 10L,
            audioDuration = 1.5, originalText = "hello", processedText = null, languageCode = "en",
            confidenceScore = 0.9, words = 1, context = null, plainText = null, processingStartedAt = null,
            processingCompletedAt = null, createdAt = createdAt, updatedAt = createdAt,
        )
        val dao = database.getTranscriptionSessionDao()
        // Creation times are 100, 200 and 300 for u1, and 200 for u2.
        dao.upsertAll(listOf(session("a", "u1", 100), session("b", "u1", 200), session("c", "u1", 300), session("d", "u2", 200)))
        dao.deleteById("c")

        // After c is deleted, u1 has a at 100 and b at 200, returned newest first. The u2 row is
        // excluded even though it shares the time 200.
        assertEquals(listOf("b", "a"), dao.getByUserId("u1").map { it.id })
        // The range 150 to 250 keeps only b at 200; a at 100 falls below it.
        assertEquals(listOf("b"), dao.getByUserIdBetween("u1", 150, 250).map { it.id })
        assertEquals(session("d", "u2", 200), dao.getByUserId("u2").single())
    }

    @Test
    fun promptTemplateIsFoundByContextInAnyCaseAndClearAllEmptiesTables() = runBlocking<Unit> {
        val template = PromptTemplateEntity(
            id = "t1", context = "global", name = "Global", description = null, systemPrompt = "Be clear",
            isActive = true, createdAt = "2024-05-01T10:00:00Z", updatedAt = "2024-05-01T10:00:00Z",
        )
        database.getPromptTemplateDao().upsertAll(listOf(template, template.copy(id = "t2", context = "EMAIL", isActive = false)))
        database.getLocalConfigDao().upsert(config("alice", null))

        // The template is stored as "global" but found with "GLOBAL".
        assertEquals(template, database.getPromptTemplateDao().getByContext("GLOBAL"))
        // The EMAIL template exists but is inactive, so the lookup returns null.
        assertNull(database.getPromptTemplateDao().getByContext("EMAIL"))

        // After this call, both the template table and the local config table are empty.
        database.clearAllData()
        assertNull(database.getPromptTemplateDao().getByContext("GLOBAL"))
        assertNull(database.getLocalConfigDao().getConfig("alice"))
    }
}
