/*
 * Runs one transcription session as a flow producer on the given API object. It first resolves any
 * clash with another active session, then resets the API's session state and opens the connection.
 * A background job fills the transcription channel, and each result is forwarded to the flow's
 * collector. Any exception becomes a single failure element, and cleanup always runs at the end.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * Starts the transcription flow
 */
internal suspend fun ProducerScope<Result<TranscriptionFrame>>.startTranscriptionFlow(
    api: SonioxSpeechToTextApi,
    config: SpeechToTextConfig,
    sessionId: String
) {
    if (config !is SonioxConfig) throw IllegalArgumentException("SonioxSpeechToTextApi requires SonioxConfig")

    val currentSessionId = api.currentSessionId
    if (currentSessionId != null && currentSessionId != sessionId) {
        api.warn { "Force cleaning up previous session $currentSessionId before starting $sessionId" }
        api.forceCleanupSession()
    }

    // A repeat call for the session already running returns here, before any state is reset, so
    // its channels stay intact.
    if (api.currentSessionId == sessionId) {
        api.verbose { "Session $sessionId is already active" }
        return
    }

    api.currentSessionId = sessionId
    api.keepAliveEnabled = config.keepAliveEnabled
    api._config = config
    api.verbose { "Starting transcription with session: $sessionId" }

    api.tokenAccumulator.clear()
    // Each session gets a fresh, unbounded buffer.
    api.audioBuffer = Channel(capacity = Channel.UNLIMITED)
    api.isWebSocketConnected = false

    try {
        api.transcriptionChannel = Channel(capacity = Channel.UNLIMITED)
        api.ensureWebSocketConnection(config)

        // Launched in the producer scope, so cancelling the flow also cancels this job.
        api.transcriptionJob = launch {
            api.runTranscriptionJob(sessionId)
        }

        // A missing channel ends the flow normally
        api.transcriptionChannel?.let { channel ->
            try {
                // The loop ends normally once the channel is closed and its buffered results have
                // been sent.
                for (result in channel) {
                    send(result)
                }
            } catch (_: ClosedReceiveChannelException) {
                api.debug { "Transcription channel closed for session: $sessionId" }
            }
        }

    } catch (e: Exception) {
        api.verbose { "Error starting transcription for session $sessionId: ${e.message}" }
        send(Result.Failure(UnknownError(e)))
    } finally {
        api.debug { "Transcription flow completed for session: $sessionId" }
        // This runs after normal completion, errors or cancellation.
        api.cleanupCurrentSession()
    }

}
