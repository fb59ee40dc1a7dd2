/*
 * Runs one speech-to-text session at a time in its own IO scope and republishes its events, along
 * with those of enhancement and finalization, on three shared flows. startTranscription replaces
 * any running session job, and stop and cancel act only when the given id matches the active
 * session. The last TranscriptionCompleted event is remembered, so enhanceTranscription and
 * processTranscription, which run in the caller's coroutine, work on the most recent completed
 * result.
 */
package com.almefen.flow.core.presentation.platform.audio

import com.almefen.flow.core.domain.audio.entities.AudioMetadata
import com.almefen.flow.core.domain.audio.entities.AudioProcessingConfig
import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.events.EnhanceTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.FinalizeTranscriptionEvent
import com.almefen.flow.core.domain.audio.events.GenerateTranscriptionEvent
import com.almefen.flow.core.domain.audio.manager.StreamTranscriptionManager
import com.almefen.flow.core.domain.audio.usecase.EnhanceTranscriptionUseCase
import com.almefen.flow.core.domain.audio.usecase.FinalizeTranscriptionUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.logging.Loggeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.util.UUID

/** The three event streams of a dictation: recording/speech-to-text, AI enhancement, finalization. */
interface TranscriptionEvents {
    val generateTranscriptionEvents: SharedFlow<GenerateTranscriptionEvent>
    val enhancementTranscriptionEvents: SharedFlow<EnhanceTranscriptionEvent>
    val finalizeTranscriptionEvents: SharedFlow<FinalizeTranscriptionEvent>
}

/** Drives one dictation session at a time; results arrive on the [TranscriptionEvents] streams. */
interface TranscriptionManager : TranscriptionEvents {
    /**
     * Only generates an id; no state changes until startTranscription is called with it.
     */
    fun createSession(): String

    suspend fun startTranscription(sessionId: String)

    suspend fun stopTranscription(sessionId: String)

    suspend fun cancelTranscription(sessionId: String)

    /** Runs AI enhancement again on the last completed transcription. */
    suspend fun enhanceTranscription()

    /** Enhances (when [config] asks for it) and finalizes (stats, upload, history) a recording. */
    suspend fun processTranscription(audioMetadata: AudioMetadata, config: AudioProcessingConfig)

    fun cleanup()
}

class DefaultTranscriptionManager(
    private val streamTranscriptionManager: StreamTranscriptionManager,
    private val enhanceTranscriptionUseCase: EnhanceTranscriptionUseCase,
    private val finalizeTranscriptionUseCase: FinalizeTranscriptionUseCase,
    coroutineContextProvider: CoroutineContextProvider,
) : TranscriptionManager, Loggeable {
    private val scope = CoroutineScope(coroutineContextProvider.io + SupervisorJob())

    /**
     * emit suspends while 64 events are buffered for slow collectors, slowing the session's
     * collection instead of dropping events.
     */
    private val _generate = MutableSharedFlow<GenerateTranscriptionEvent>(extraBufferCapacity = 64)
    override val generateTranscriptionEvents = _generate.asSharedFlow()
    private val _enhance = MutableSharedFlow<EnhanceTranscriptionEvent>(extraBufferCapacity = 16)
    override val enhancementTranscriptionEvents = _enhance.asSharedFlow()
    private val _finalize = MutableSharedFlow<FinalizeTranscriptionEvent>(extraBufferCapacity = 16)
    override val finalizeTranscriptionEvents = _finalize.asSharedFlow()

    /**
     * The job collecting the current session's stream. It is replaced by each start and cleared by
     * cancel and cleanup.
     */
    private var sessionJob: Job? = null
    private var activeSessionId: String? = null
    /**
     * This value survives cancellation and new sessions until another completion replaces it.
     */
    private var lastTranscription: GenerateTranscriptionEvent.TranscriptionCompleted? = null

    override fun createSession(): String = UUID.randomUUID().toString()

    override suspend fun startTranscription(sessionId: String) {
        // The last session's flow stays open until cancelled; its cleanup must end before a new start.
        sessionJob?.cancelAndJoin()
        // The id is set before collection starts, so a stop for this id is accepted at once.
        activeSessionId = sessionId
        sessionJob = scope.launch {
            streamTranscriptionManager.start(sessionId).collect { event ->
                if (event is GenerateTranscriptionEvent.TranscriptionCompleted) lastTranscription = event
                _generate.emit(event)
                // The coordinator ends the session on a failure, so the microphone is closed now too.
                if (event is GenerateTranscriptionEvent.Failed) streamTranscriptionManager.cleanup()
            }
        }
    }

    override suspend fun stopTranscription(sessionId: String) {
        // A stale id, such as one from a session already replaced, is ignored.
        if (activeSessionId != sessionId) return
        // The session job is left running, so events the stream sends after stop are still
        // forwarded.
        streamTranscriptionManager.stop(sessionId)
    }

    override suspend fun cancelTranscription(sessionId: String) {
        if (activeSessionId != sessionId) return
        // Clearing the id first makes any later stop or cancel for it a no-op. The cancelled job
        // no longer forwards events, so RecordingCancelled is emitted here.
        activeSessionId = null
        sessionJob?.cancel()
        sessionJob = null
        streamTranscriptionManager.stop(sessionId)
        _generate.emit(GenerateTranscriptionEvent.RecordingCancelled(sessionId))
    }

    override suspend fun enhanceTranscription() {
        // Does nothing until some transcription has completed.
        val last = lastTranscription ?: return
        enhance(last.sessionId, last.transcription.transcript)
    }

    override suspend fun processTranscription(audioMetadata: AudioMetadata, config: AudioProcessingConfig) {
        val completed = lastTranscription ?: return
        // With enhancement off, finalization receives null as the enhanced text.
        val enhanced = if (config.isEnhancementEnabled) {
            enhance(completed.sessionId, completed.transcription.transcript)
        } else {
            null
        }
        // Each finalization event is forwarded, and the call returns only when the use case's flow
        // completes.
        finalizeTranscriptionUseCase(
            sessionId = completed.sessionId,
            transcription = completed.transcription,
            audioMetadata = audioMetadata,
            enhancedTranscription = enhanced,
            config = config,
        ).collect { _finalize.emit(it) }
    }

    /** Runs enhancement, hands its events on and returns the enhanced text, if any. */
    private suspend fun enhance(sessionId: String, text: String): EnhancedTranscription? {
        // If several Completed events arrive, the last one wins; if none arrives, the result is
        // null.
        var enhanced: EnhancedTranscription? = null
        enhanceTranscriptionUseCase(sessionId, text).collect { event ->
            if (event is EnhanceTranscriptionEvent.Completed) enhanced = event.response
            _enhance.emit(event)
        }
        return enhanced
    }

    override fun cleanup() {
        // Cancels every child job, including a running session, without emitting
        // RecordingCancelled. lastTranscription is kept.
        activeSessionId = null
        sessionJob = null
        scope.coroutineContext.cancelChildren()
    }
}
