package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.audio.network.dto.SonioxError
import com.almefen.flow.core.data.audio.network.dto.SonioxResponse
import com.almefen.flow.core.data.audio.network.mapper.SonioxTokenAccumulator
import com.almefen.flow.core.domain.audio.entities.FullTranscription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Soniox API implementation that supports realtime streaming transcription.
 * Uses WebSocket protocol for persistent audio streaming connection.
 *
 * Note: This implementation does not support full transcription (only streaming).
 * The fullTranscription method throws a NotImplementedError.
 *
 * Transcription results are delivered as Result<TranscriptionFrame> items.
 *
 * Features:
 * - Invisible WebSocket lifecycle management
 * - Audio buffering while connecting
 * - Connection reuse across transcription sessions when keep-alive is enabled
 */
class SonioxSpeechToTextApi(
    private val httpClient: HttpClient,
    private val json: Json,
) : SpeechToTextApi, Loggeable {

    private var webSocketSession: WebSocketSession? = null
    private var connectionJob: Job? = null
    private var keepAliveJob: Job? = null
    private var transcriptionJob: Job? = null
    private var audioBuffer: Channel<ByteArray>? = null
    private var transcriptionChannel: Channel<Result<TranscriptionFrame>>? = null
    private var _config: SonioxConfig = SonioxConfig()

    // Token accumulation state for building cumulative transcriptions
    private val tokenAccumulator = SonioxTokenAccumulator()

    // Atomic delegate for thread-safe session tracking
    private var currentSessionId: String? by atomic(null)

    // Connection state
    private var keepAliveEnabled = false

    // Audio buffering for when WebSocket isn't ready
    private val pendingAudioBuffer = mutableListOf<ByteArray>()
    private val pendingBufferMutex = Mutex()

    private var isWebSocketConnected: Boolean by atomic(false)

    override fun startTranscription(
        sessionId: String,
        config: SpeechToTextConfig,
    ): Flow<Result<TranscriptionFrame>> = channelFlow {
        // A config that is not a SonioxConfig is ignored, and the previous settings are reused.
        _config = config as? SonioxConfig ?: _config
        currentSessionId = sessionId

        // Both channels are unlimited, so trySend here and in sendAudio fails only once the
        // channel is closed, never because it is full.
        val audioChannel = Channel<ByteArray>(Channel.UNLIMITED)
        audioBuffer = audioChannel
        val resultChannel = Channel<Result<TranscriptionFrame>>(Channel.UNLIMITED)
        transcriptionChannel = resultChannel

        try {
            ensureWebSocketConnection(_config)

            // Move audio buffered during the connection phase into the session buffer
            pendingBufferMutex.withLock {
                pendingAudioBuffer.forEach { chunk -> audioChannel.trySend(chunk) }
                pendingAudioBuffer.clear()
                // The flag flips inside the same lock that drains the pending list. A concurrent
                // sendAudio therefore either adds its chunk before the drain or sends it after,
                // which keeps chunks in order.
                isWebSocketConnected = true
            }

            transcriptionJob = launch {
                startTranscriptionSession(sessionId)
            }

            // Forward results until the transcription channel is closed
            for (result in resultChannel) {
                send(result)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that cancelling the collector is not reported as a
            // transcription failure.
            if (e is CancellationException) throw e
            send(Result.Failure(UnknownError(e)))
            forceCleanupSession()
        }
    }

    override suspend fun fullTranscription(audio: ByteArray): FullTranscription {
        throw NotImplementedError("Full transcription not yet implemented for Soniox")
    }

    override suspend fun sendAudio(audio: ByteArray) {
        try {
            if (isWebSocketConnected) {
                audioBuffer?.send(audio)
                return
            }

            // WebSocket not ready, buffer the audio
            pendingBufferMutex.withLock {
                // The flag is checked again under the lock because the drain in startTranscription
                // may have flipped it after the unlocked check above.
                if (isWebSocketConnected) {
                    audioBuffer?.trySend(audio)
                } else if (currentSessionId != null) {
                    pendingAudioBuffer.add(audio)
                    verbose { "Buffered audio chunk while waiting for WebSocket connection" }
                }
            }
        } catch (e: ClosedSendChannelException) {
            verbose { "Audio buffer closed for session: ${currentSessionId ?: "unknown"}" }
        }
    }

    override suspend fun stopTranscription(sessionId: String) {
        // A stop for a session that is no longer current is ignored, so it cannot end a newer
        // session's audio.
        if (currentSessionId != sessionId) {
            debug { "Stop called for non-current session: $sessionId (current: $currentSessionId)" }
            return
        }

        verbose { "Stopping transcription for session: $sessionId" }

        // Close audio buffer to stop sending - this will trigger finalize frame
        audioBuffer?.close()
    }

    /**
     * The socket is closed before the session state is cleared. Afterwards no session is current,
     * and sendAudio drops audio.
     */
    override suspend fun cleanup() {
        closeWebSocketConnection()
        cleanupCurrentSession()
        currentSessionId = null
    }

    override suspend fun sendKeepAlive() {
        // Send keep-alive message if WebSocket is connected
        val session = webSocketSession ?: return

        try {
            val keepAliveMessage = mapOf("type" to "keepalive")
            // This encodes to {"type":"keepalive"}. A send failure is only logged.
            session.send(Frame.Text(json.encodeToString(keepAliveMessage)))
            debug { "Sent keep-alive message" }
        } catch (e: Exception) {
            warn { "Error sending keep-alive: ${e.message}" }
        }
    }

    /**
     * Starts a keep-alive job in this scope that periodically sends keep-alive messages.
     *
     * @param intervalMs The interval between keep-alive messages in milliseconds
     * @return The launched Job that can be cancelled to stop keep-alive messages
     */
    private fun CoroutineScope.startKeepAliveJob(intervalMs: Long): Job {
        return launch {
            // The loop stops once keep-alive is disabled or the session is cleared. Both
            // conditions are checked only after each delay.
            while (keepAliveEnabled && webSocketSession != null) {
                delay(intervalMs)
                sendKeepAlive()
            }
        }
    }

    /**
     * Handles incoming text frames from the WebSocket, parsing responses,
     * accumulating tokens, and sending them to the channel.
     */
    private suspend fun handleTextFrame(frame: Frame.Text) {
        try {
            val response = json.decodeFromString<SonioxResponse>(frame.readText())

            if (response.errorCode != null) {
                transcriptionChannel?.send(
                    Result.Failure(
                        SonioxError(
                            response.errorCode,
                            response.errorMessage ?: "Unknown error"
                        )
                    )
                )
                // A server error code ends both the session and the connection, even when
                // keep-alive is enabled.
                cleanup()
                return
            }

            // Process tokens through accumulator to build cumulative transcription
            val accumulatedFrame = tokenAccumulator.process(response)
            transcriptionChannel?.send(Result.Success(accumulatedFrame))

            // A finished flag or a <fin> token marks the end of the session
            val isFinished = response.finished == true || response.tokens.any { it.text == "<fin>" }
            if (isFinished) {
                debug { "Session finished for: ${currentSessionId}" }
                debug { "Final accumulated transcript: ${tokenAccumulator.getAccumulatedTranscript()}" }
                // This runs on the connection coroutine, between incoming frames, so no further
                // frames are read until it returns.
                finalizeSession()
            }
        } catch (e: Exception) {
            transcriptionChannel?.send(Result.Failure(UnknownError(e)))
            cleanup()
        }
    }

    /**
     * Ensures WebSocket connection is established before starting transcription.
     * If no active connection exists, a new one is opened and this method waits
     * up to 5 seconds for the session to become available.
     *
     * @param config The configuration for the transcription service
     */
    private suspend fun ensureWebSocketConnection(config: SonioxConfig) {
        // A stored session whose connection job has finished still counts as disconnected.
        if (webSocketSession == null || connectionJob?.isActive != true) {
            debug { "Establishing WebSocket connection" }
            // The connection runs in its own IO scope, so cancelling the collecting flow does not
            // end it, and a later session can reuse it.
            connectionJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    httpClient.webSocket(BuildConfig.SONIOX_WS_URL) {
                        // Publishing the session here is what ends the polling loop in
                        // ensureWebSocketConnection.
                        webSocketSession = this

                        // Send initial configuration
                        val configRequest = config.toSonioxRequest()
                        // The configuration frame is sent before any buffered or streamed audio on
                        // this connection.
                        send(Frame.Text(json.encodeToString(configRequest)))
                        verbose { "Sent configuration message" }
                        isWebSocketConnected = true

                        // Send any buffered audio from the connection phase
                        pendingBufferMutex.withLock {
                            // This lock drains audio that was buffered before the flag above was
                            // set.
                            if (pendingAudioBuffer.isNotEmpty()) {
                                debug { "Sending ${pendingAudioBuffer.size} buffered audio chunks" }
                                pendingAudioBuffer.forEach { chunk ->
                                    send(Frame.Binary(true, chunk))
                                }
                                pendingAudioBuffer.clear()
                            }
                        }

                        debug { "WebSocket connection established successfully" }

                        try {
                            // Process incoming messages until the connection closes
                            for (frame in incoming) {
                                when (frame) {
                                    is Frame.Text -> handleTextFrame(frame)
                                    is Frame.Close -> {
                                        verbose { "WebSocket close frame received" }
                                        // Close transcription channel immediately when WebSocket closes
                                        transcriptionChannel?.close()
                                        break
                                    }
                                    else -> debug { "Unknown frame received" }
                                }
                            }
                        } catch (e: ClosedReceiveChannelException) {
                            debug { "WebSocket connection closed (receive channel)" }
                            // Close transcription channel to signal end of stream
                            transcriptionChannel?.close()
                        } catch (e: CancellationException) {
                            debug { "WebSocket connection cancelled" }
                            // The channel is closed before the cancellation is rethrown, so the
                            // collector's flow completes.
                            transcriptionChannel?.close()
                            throw e
                        } catch (e: Exception) {
                            warn { "WebSocket error: ${e.message}" }
                            // Send error to transcription channel if active
                            transcriptionChannel?.send(
                                Result.Failure(UnknownError(e))
                            )
                            // The error is sent first and the channel closed afterwards, so the
                            // collector sees the failure before completion.
                            transcriptionChannel?.close()
                        } finally {
                            // Clearing the session lets the next ensureWebSocketConnection call
                            // open a new connection.
                            webSocketSession = null
                            debug { "WebSocket connection closed" }
                        }
                    }
                } catch (e: Exception) {
                    warn { "WebSocket connection error: ${e.message}" }
                    webSocketSession = null
                } finally {
                    debug { "WebSocket connection job completed" }
                }
            }

            // Wait for connection to be established
            var attempts = 0
            // 50 attempts × 100 ms gives a wait of at most 5 seconds.
            while (webSocketSession == null && attempts < 50) { // Max 5 seconds
                delay(100)
                attempts++
            }

            if (webSocketSession == null) {
                // This is caught in startTranscription, which emits a failure and force-cleans the
                // session.
                throw Exception("Failed to establish WebSocket connection")
            }
        } else {
            debug { "WebSocket connection already active" }
        }
    }

    /**
     * Streams the session's buffered audio to the WebSocket and then sends
     * the finalize message. Suspends until all audio has been sent.
     */
    private suspend fun startTranscriptionSession(sessionId: String) {
        debug { "Starting transcription for session: $sessionId" }

        // Send buffered audio
        withContext(Dispatchers.IO) {
            try {
                // Get audio from the channel
                val audioChannel = audioBuffer
                if (audioChannel != null) {
                    try {
                        // This loop ends only when the channel is closed, normally by
                        // stopTranscription. Only then is the finalize frame sent.
                        for (audioData in audioChannel) {
                            // If the socket has gone away, chunks are skipped without an error.
                            webSocketSession?.send(Frame.Binary(true, audioData))
                        }
                        debug { "All audio sent for session: $sessionId" }
                    } catch (e: ClosedSendChannelException) {
                        debug { "Audio buffer closed while sending for session: $sessionId" }
                    } catch (e: Exception) {
                        warn { "Error sending audio for session $sessionId: ${e.message}" }
                    }
                }

                // Wait briefly before finalizing
                delay(100)

                // Send finalize message to signal end of transcription
                debug { "Sending finalize frame for session: $sessionId" }
                // Finalize goes out only after every queued chunk has been sent, so the last audio
                // is included.
                webSocketSession?.send(Frame.Text("""{"type": "finalize"}"""))
            } catch (e: Exception) {
                warn { "Error sending finalize frame for session $sessionId: ${e.message}" }
            }
        }

        // Because of withContext, transcriptionJob completes only after the finalize frame has been
        // sent. finalizeSession waits on this.
        debug { "Audio transmission completed for: $sessionId" }
    }

    /**
     * Helper method to finalize the current session
     */
    private suspend fun finalizeSession() {
        // Wait for transcription job to complete
        try {
            // This waits at most 5000 ms for the audio sender. On timeout, the job is cancelled
            // instead.
            withTimeout(5000) { // 5 second timeout
                transcriptionJob?.join()
                debug { "Transcription job completed for session: $currentSessionId" }
            }
        } catch (e: TimeoutCancellationException) {
            warn { "Timeout waiting for transcription job for session: $currentSessionId" }
            transcriptionJob?.cancel()
        }

        // Close the transcription channel to let the flow complete
        transcriptionChannel?.close()

        // Without keep-alive, every finished session closes the socket, so the next session
        // reconnects.
        if (keepAliveEnabled) {
            // Keep-alive mode: Keep WebSocket open for potential reuse
            verbose { "Keep-alive enabled, maintaining WebSocket connection" }
        } else {
            // No keep-alive: Close the WebSocket connection
            verbose { "Keep-alive disabled, closing WebSocket connection" }
            closeWebSocketConnection()
        }
    }

    /**
     * Force cleanup of a transcription session (used for errors or cancellation)
     */
    private suspend fun forceCleanupSession() {
        warn { "Force cleaning up session: $currentSessionId" }
        // Cancelling the sender prevents a finalize frame from being sent for an abandoned
        // session.
        transcriptionJob?.cancel()
        transcriptionJob = null
        audioBuffer?.close()
        transcriptionChannel?.close()
        cleanupCurrentSession()
    }

    /**
     * Clean up current session resources but keep WebSocket alive
     */
    private suspend fun cleanupCurrentSession() {
        // The flag is cleared first so that new sendAudio calls stop writing into the channel that
        // is about to close.
        isWebSocketConnected = false
        pendingBufferMutex.withLock {
            pendingAudioBuffer.clear()
        }
        audioBuffer?.close()
        audioBuffer = null
        transcriptionChannel?.close()
        transcriptionChannel = null
        transcriptionJob = null
        // With no session id, sendAudio drops audio instead of buffering it.
        currentSessionId = null
    }

    /**
     * Close WebSocket connection completely
     */
    private suspend fun closeWebSocketConnection() {
        // Stop keep-alive job if running
        keepAliveJob?.cancel()
        // Keep-alive is stopped before the socket closes.
        keepAliveJob = null

        // Close WebSocket session if open
        webSocketSession?.close()
        webSocketSession = null

        // Cancel connection job if active
        connectionJob?.cancel()
        connectionJob = null

        debug { "WebSocket connection closed" }
    }
}
