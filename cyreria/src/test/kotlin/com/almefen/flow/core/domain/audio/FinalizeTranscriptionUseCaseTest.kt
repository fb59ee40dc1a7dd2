/*
 * Checks FinalizeTranscriptionUseCase, built from upload, save-session, stats and word usage use
 * cases over fakes, as it turns a finished transcription and its audio file into a saved session.
 * The use case returns a flow of FinalizeTranscriptionEvent that is collected whole. Its last
 * event is either Completed with a summary or Failed. Sessions, stats and reported word counts
 * live on the test instance and are shared by every use case that finalize builds, so both runs in
 * one test write to the same stores.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.FakeSessionsRepository
import com.almefen.flow.core.domain.FakeStatsRepository
import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.entities.Transcription
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.repository.AudioFilesRepository
import com.almefen.flow.core.domain.audio.repository.WordUsageRepository
import com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.SaveTranscriptionSessionUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.SyncWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateTranscriptionStatsUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.audio.usecase.UploadAudioFileUseCase
import com.almefen.flow.core.domain.auth.entities.UserUsage
import com.almefen.flow.core.domain.signedInUserId
import com.almefen.flow.core.domain.values.NetworkError
import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class FinalizeTranscriptionUseCaseTest {
    /**
     * Reading sessions.sessions after a run shows what the save step stored.
     */
    private val sessions = FakeSessionsRepository()
    private val stats = FakeStatsRepository()
    /**
     * Each word count passed to update is appended here; an empty list means word usage was never
     * updated.
     */
    private val reportedWords = mutableListOf<Int>()

    private fun finalize(uploadWorks: Boolean): FinalizeTranscriptionUseCase {
        val userId = signedInUserId()
        val files = object : AudioFilesRepository {
            // A working upload returns "userId/fileName", which for s1.wav gives "user-1/s1.wav";
            // a failing one returns NetworkError.NoInternet.
            override suspend fun upload(userId: String, filePath: String, fileName: String): Result<String> =
                if (uploadWorks) Result.Success("$userId/$fileName") else Result.Failure(NetworkError.NoInternet)
            override suspend fun getUrl(userId: String, path: String) = Result.Success(path)
        }
        val usage = object : WordUsageRepository {
            private val usage = UserUsage("user-1", 2_000, 0, 0, 0, "2024-05-01")
            // fetch reports the words sent so far as monthly usage, so a sync after an update
            // would see them.
            override suspend fun fetch(userId: String) = Result.Success(usage.copy(monthlyWordsUsed = reportedWords.sum()))
            override suspend fun save(stats: UserUsage) = Result.Success(Unit)
            override suspend fun getByUserId(userId: String) = Result.Success(usage)
            override fun observe(userId: String) = kotlinx.coroutines.flow.flowOf<UserUsage?>(usage)
            override suspend fun update(userId: String, words: Int): Result<Unit> {
                reportedWords += words
                return Result.Success(Unit)
            }
        }
        return FinalizeTranscriptionUseCase(
            UploadAudioFileUseCase(userId, files),
            SaveTranscriptionSessionUseCase(userId, sessions),
            UpdateTranscriptionStatsUseCase(userId, SyncTranscriptionStatsUseCase(userId, stats), stats),
            UpdateWordUsageUseCase(userId, usage, SyncWordUsageUseCase(userId, usage)),
        )
    }

    /**
     * Duration 30.0 from start 0.0, five words, confidence 0.9, final and speech-final.
     */
    private val transcription = Transcription(30.0, 0.0, "note to self buy milk", 0.9, 5, true, true)
    /**
     * File name, path and size 960_000 of the recording to upload.
     */
    private val audio = AudioMetadata("s1.wav", "/recordings/s1.wav", 960_000)

    @Test
    fun `a finished recording is uploaded and saved, and its words are counted elsewhere`() = runBlocking {
        // enableUpload turns on the upload step; toList collects every event until the flow ends.
        val events = finalize(uploadWorks = true)("s1", transcription, audio, config = AudioProcessingConfig(enableUpload = true)).toList()

        // A run that reaches the end must emit Completed last, carrying the same session that was
        // saved.
        val completed = events.last() as FinalizeTranscriptionEvent.Completed
        val saved = sessions.sessions.single()
        assertEquals(saved, completed.summary.transcriptionSession)
        assertEquals("user-1/s1.wav", saved.audioFilePath)
        assertEquals("note to self buy milk", saved.originalText)
        assertEquals(5, saved.words)
        // Stats and word usage stay untouched, so finalizing does not count the words itself.
        assertEquals(null, stats.local)
        assertEquals(emptyList(), reportedWords)
    }

    @Test
    fun `a failed upload stops the steps unless told to go on`() = runBlocking {
        // With continueOnError false, the failed upload ends the flow with Failed for s1 and
        // UploadFailed, before any session is saved.
        val stopped = finalize(uploadWorks = false)("s1", transcription, audio, config = AudioProcessingConfig(enableUpload = true, continueOnError = false)).toList()
        assertEquals(FinalizeTranscriptionEvent.Failed("s1", ProcessingError.UploadFailed), stopped.last())
        assertEquals(emptyList(), sessions.sessions)

        // With continueOnError left at its default, the steps go on after the failed upload, so
        // session s2 is saved without an audio path; the store is still empty from the stopped
        // run, so s2 is its only session.
        val continued = finalize(uploadWorks = false)("s2", transcription, audio, config = AudioProcessingConfig(enableUpload = true)).toList()
        assertEquals(null, (continued.last() as FinalizeTranscriptionEvent.Completed).summary.audioFilePath)
        assertEquals(listOf("s2"), sessions.sessions.map { it.id })
    }
}
