/*
 * Runs StreamTranscriptionManager over fakes. The recorder emits a start, one 320-byte chunk and a
 * stop, and the writer only records a path and counts bytes. The speech service waits until audio
 * is written, then emits a partial frame and three final ones, one of them empty. Real use cases
 * read user config, local config, microphone and dictionary from fake repositories, and the
 * manager's work runs on Dispatchers.Default. The tests cover one full dictation, a new dictation
 * started while a cancelled one is still closing, and a missing microphone.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.FakeAuthRepository
import com.almefen.flow.core.domain.FakeConfigRepository
import com.almefen.flow.core.domain.FakeDictionaryRepository
import com.almefen.flow.core.domain.FakeUserRepository
import com.almefen.flow.core.domain.audio.entities.AudioFormat
import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.Microphone
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager
import com.almefen.flow.core.domain.audio.player.RecordingSoundPlayer
import com.almefen.flow.core.domain.audio.repository.MicrophoneRepository
import com.almefen.flow.core.domain.audio.repository.SpeechToTextRepository
import com.almefen.flow.core.domain.audio.service.AudioEvent
import com.almefen.flow.core.domain.audio.service.AudioFileWriter
import com.almefen.flow.core.domain.audio.service.AudioRecorder
import com.almefen.flow.core.domain.audio.service.AudioRecordingSession
import com.almefen.flow.core.domain.audio.usecase.CombineTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.GetSelectedMicrophoneUseCase
import com.almefen.flow.core.domain.auth.entities.User
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.GetUserUseCase
import com.almefen.flow.core.domain.config.entity.LocalConfig
import com.almefen.flow.core.domain.config.entity.UserConfig
import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.GetUserConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.dictionary.entities.DictionaryEntry
import com.almefen.flow.core.domain.dictionary.usecases.GetDictionaryReplacementsUseCase
import com.almefen.flow.core.domain.dictionary.usecases.GetEnabledDictionaryTermsUseCase
import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.values.AudioError
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class StreamTranscriptionManagerTest {
    private val format = AudioFormat("linear16", 16_000, 1)
    /**
     * Completed when the first chunk is written; the speech flow waits on it, so no frame arrives
     * before audio has reached the writer. Completing it again does nothing.
     */
    private val audioWritten = CompletableDeferred<Unit>()
    /**
     * Names of the interaction sounds played, in order.
     */
    private val sounds = mutableListOf<String>()
    /**
     * The user config and keyterms the manager passed to the service, captured when the service
     * flow starts.
     */
    private var sentToService: UserConfig? = null
    private var keytermsSent: List<String>? = null
    /** The service keeps the stream open and, once cancelled, takes a while to close it. */
    private var slowClose = false

    private val recorder = object : AudioRecorder {
        // A finite flow of one start, one 320-byte chunk and one stop; start, stop and cleanup do
        // nothing.
        override val audioFlow: Flow<AudioEvent> =
            flowOf(AudioEvent.RecordingStarted, AudioEvent.AudioData(ByteArray(320)), AudioEvent.RecordingStopped)
        override fun start(sessionId: String, deviceId: String) = Unit
        override fun stop(sessionId: String) = Unit
        override fun cleanup() = Unit
    }

    private val writer = object : AudioFileWriter {
        override var filePath: String? = null
        override var fileName: String? = null
        override var fileSize = 0L
        // Sets the path and name that the completed event must report.
        override fun start() {
            filePath = "/recordings/s1.wav"
            fileName = "s1.wav"
        }
        override fun writeChunk(data: ByteArray) {
            // Adds each chunk's size, so one 320-byte chunk leaves fileSize at 320.
            fileSize += data.size
            audioWritten.complete(Unit)
        }
        override fun close() = Unit
    }

    private val speechToText = object : SpeechToTextRepository {
        override fun startTranscription(
            sessionId: String,
            userConfig: UserConfig,
            localConfig: LocalConfig,
            audioFormat: AudioFormat,
        ): Flow<Result<TranscriptionFrame>> = flow {
            sentToService = userConfig
            keytermsSent = localConfig.keyterms
            audioWritten.await()
            // A partial frame comes first, then the final frames; the empty final frame adds no
            // text, as the expected transcript "Hello, World again" shows.
            emit(Result.Success(TranscriptionFrame("hello wor", isFinal = false, speechFinal = false)))
            emit(Result.Success(TranscriptionFrame("hello world", isFinal = true, speechFinal = true, duration = 1.0)))
            emit(Result.Success(TranscriptionFrame("", isFinal = true, speechFinal = true)))
            emit(Result.Success(TranscriptionFrame("again", isFinal = true, speechFinal = true, startTime = 1.0, duration = 1.0)))
            // With slowClose, the flow stays open after its frames until cancelled, then spends
            // 300 ms in NonCancellable before it ends.
            if (slowClose) try { awaitCancellation() } finally { withContext(NonCancellable) { delay(300) } }
        }
        override suspend fun sendAudio(audio: ByteArray) = Unit
        override suspend fun stopTranscription(sessionId: String) = Unit
        override suspend fun sendKeepAlive() = Unit
    }

    /**
     * With no microphone, the list is empty and the default is null; resolveMicrophone returns the
     * microphone only for its own id.
     */
    private class Microphones(private val default: Microphone?) : MicrophoneRepository {
        override suspend fun getAvailableMicrophones() = Result.Success(listOfNotNull(default))
        override suspend fun getDefaultMicrophone(): Result<Microphone?> = Result.Success(default)
        override suspend fun resolveMicrophone(deviceId: String): Result<Microphone?> =
            Result.Success(default?.takeIf { it.id == deviceId })
    }

    private val languages = object : LanguageRepository {
        // English and German, so the user's "de" resolves to a language.
        override suspend fun getAll() = Result.Success(listOf(Language("en", "English"), Language("de", "German")))
    }

    /**
     * Uses real threads, unlike TestContexts, so the manager's work runs alongside the collector.
     */
    private val contexts = object : CoroutineContextProvider {
        override val io: CoroutineContext = Dispatchers.Default
        override val default: CoroutineContext = Dispatchers.Default
        override val main: CoroutineContext = Dispatchers.Default
    }

    /**
     * Builds a manager around the given microphone. user-1 prefers German and has interaction
     * sounds on, and the local config is the default one. The dictionary holds an enabled term
     * with a replacement, an enabled term without one, and a disabled term with a replacement.
     */
    private fun manager(microphone: Microphone?): StreamTranscriptionManager {
        val user = User(id = "user-1", authId = "auth-1", email = "anna@example.com", languages = listOf("de"), interactionSounds = true)
        val getUser = GetUserUseCase(FakeAuthRepository(), FakeUserRepository(local = mutableMapOf("auth-1" to user)))
        val config = FakeConfigRepository()
        val soundPlayer = object : RecordingSoundPlayer {
            override fun playStartSound() { sounds += "start" }
            override fun playStopSound() { sounds += "stop" }
            override fun initialize() = Unit
            override fun cleanup() = Unit
        }
        val dictionary = FakeDictionaryRepository(
            DictionaryEntry("d1", "user-1", "hello world", replacement = "Hello, World", createdAt = 0, updatedAt = 0),
            DictionaryEntry("d2", "user-1", "Kotlin", createdAt = 0, updatedAt = 0),
            DictionaryEntry("d3", "user-1", "again", replacement = "AGAIN", isEnabled = false, createdAt = 0, updatedAt = 0),
        )
        val getUserId = GetUserIdUseCase(FakeAuthRepository(), FakeUserRepository(local = mutableMapOf("auth-1" to user)))
        return StreamTranscriptionManager(
            AudioRecordingSession(recorder, writer, soundPlayer),
            speechToText,
            CombineTranscriptionUseCase(),
            GetUserConfigUseCase(getUser, languages),
            GetLocalConfigUseCase(config),
            GetSelectedMicrophoneUseCase(Microphones(microphone), config),
            GetEnabledDictionaryTermsUseCase(getUserId, dictionary),
            GetDictionaryReplacementsUseCase(getUserId, dictionary),
            contexts,
        )
    }

    @Test
    fun `a dictation records to a file and ends with the final segments joined, the dictionary applied`() = runBlocking {
        // transformWhile passes TranscriptionCompleted through and then stops, which cancels the
        // manager's flow; withTimeout fails the test instead of letting it hang.
        val events = withTimeout(5_000) {
            manager(Microphone("mic-1", "USB", isDefault = true, audioFormat = format)).start("s1")
                .transformWhile { emit(it); it !is GenerateTranscriptionEvent.TranscriptionCompleted }
                .toList()
        }

        assertEquals(GenerateTranscriptionEvent.Started("s1"), events.first())
        val completed = events.last() as GenerateTranscriptionEvent.TranscriptionCompleted
        // Enabled terms are sent as keyterms; enabled replacements rewrite the final text.
        assertEquals("Hello, World again", completed.transcription.transcript)
        // d3 is disabled, so "again" is neither sent as a keyterm nor rewritten; only "hello
        // world" becomes "Hello, World". Terms keep the dictionary's order.
        assertEquals(listOf("hello world", "Kotlin"), keytermsSent)
        // Size 320 is the single chunk the recorder emitted.
        assertEquals(AudioMetadata("s1.wav", "/recordings/s1.wav", 320), completed.audioMetadata)
        // A partial frame is passed on as a segment too.
        assertTrue(events.any { it is GenerateTranscriptionEvent.TranscriptionSegment && !it.segment.isFinal })
        // The user's language list reaches the service as the single code de.
        assertEquals(listOf("de"), sentToService?.languages?.map { it.code })
        // By the time TranscriptionCompleted is taken, only the start sound has been played.
        assertEquals(listOf("start"), sounds)
    }

    @Test
    fun `a dictation started while a cancelled one is still closing gets none of its events`() = runBlocking {
        // Set before the manager is built; both dictations share the same speech service, so both
        // streams close slowly.
        slowClose = true
        val manager = manager(Microphone("mic-1", "USB", isDefault = true, audioFormat = format))
        withTimeout(5_000) {
            // Collecting stops at s1's first final segment, which cancels s1; its stream then
            // stays in the 300 ms close while s2 starts.
            manager.start("s1").first { it is GenerateTranscriptionEvent.TranscriptionSegment && it.segment.isFinal }
        }

        val events = mutableListOf<GenerateTranscriptionEvent>()
        // Under slowClose, s2's stream never ends on its own, so collection is cut off after 1.5
        // s; withTimeoutOrNull returns null instead of failing.
        withTimeoutOrNull(1_500) { manager.start("s2").collect { events += it } }

        // Every collected event must belong to s2, including those that arrive while s1 is still
        // closing.
        assertEquals(listOf("s2"), events.map { it.sessionId }.distinct())
        // s2 still receives its own frames, through to the last one.
        assertTrue(events.any { it is GenerateTranscriptionEvent.TranscriptionSegment && it.segment.transcript == "again" })
    }

    @Test
    fun `without a microphone the dictation fails before recording`() = runBlocking {
        val events = withTimeout(5_000) {
            // With no microphone, the events end at Failed.
            manager(microphone = null).start("s1")
                .transformWhile { emit(it); it !is GenerateTranscriptionEvent.Failed }
                .toList()
        }

        assertEquals(
            listOf(GenerateTranscriptionEvent.Started("s1"), GenerateTranscriptionEvent.Failed("s1", AudioError.MicrophoneNotFound)),
            events,
        )
        // Zero bytes written shows that recording never started.
        assertEquals(0L, writer.fileSize)
    }
}
