/*
 * Streams audio to Deepgram's speech-to-text service over a WebSocket and turns each text frame it
 * gets back into a domain Result, and also offers a one-shot HTTP transcription of a whole audio
 * buffer. Chunks from sendAudio go either into a pending list, before the socket is up, or into an
 * unbounded channel that a child coroutine drains onto the socket. The flow from
 * startTranscription owns the socket: it flushes the pending list, emits decoded frames and resets
 * all shared state when it ends. One session is tracked at a time through currentSessionId, and
 * stopTranscription either closes the channel or records stoppedSessionId so that a start still to
 * come is skipped.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.audio.network.dto.DeepgramResponse
import com.almefen.flow.core.data.audio.network.dto.DeepgramTranscriptionFrame
import com.almefen.flow.core.data.audio.network.mapper.toCommonFrame
import com.almefen.flow.core.data.audio.network.mapper.toFullTranscription
import com.almefen.flow.core.domain.audio.entities.FullTranscription
import com.almefen.flow.core.domain.audio.entities.TranscriptionFrame
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

internal class DeepgramSpeechToTextApi(
    private val httpClient: HttpClient,
    private val json: Json,
) : SpeechToTextApi, Loggeable {

    /**
     * Holds the open socket while the webSocket block runs; set to null again in
     * startTranscription's finally and in cleanup.
     */
    private var webSocketSession: WebSocketSession? = null
    /**
     * Created fresh for each session with UNLIMITED capacity, so send never suspends for space;
     * closing it is the stop signal that ends the send job's loop and leads to CloseStream.
     */
    private var audioBuffer: Channel<ByteArray>? = null

    /**
     * Last config given to startTranscription; fullTranscription builds its query from it, so
     * before any start it uses a default DeepgramConfig().
     */
    private var _config: DeepgramConfig = DeepgramConfig()

    // Session tracking with atomicfu for thread-safe state management
    private val currentSessionIdRef = atomic<String?>(null)
    /**
     * Non-null while a session runs; it also decides whether sendAudio may buffer chunks before
     * the connection exists.
     */
    private var currentSessionId: String?
        get() = currentSessionIdRef.value
        set(value) {
            currentSessionIdRef.value = value
        }

    private val stoppedSessionIdRef = atomic<String?>(null)
    /**
     * Only one preemptive stop is remembered; a later stop for another id overwrites it, and a
     * matching start clears it.
     */
    private var stoppedSessionId: String?
        get() = stoppedSessionIdRef.value
        set(value) {
            stoppedSessionIdRef.value = value
        }

    // Buffer for audio chunks sent before WebSocket connection is established
    // Uses coroutine Mutex for safe multi-writer access with suspend functions
    private val pendingAudioBuffer = mutableListOf<ByteArray>()
    /**
     * Guards pendingAudioBuffer and the switch of isWebSocketConnected to true, so no chunk can be
     * added to the list after the flush has emptied it.
     */
    private val pendingBufferMutex = Mutex()

    // Track WebSocket connection state using atomicfu for thread-safe access
    private val isWebSocketConnectedRef = atomic(false)
    /**
     * Stays false until the pending flush has finished; only then does sendAudio take the
     * lock-free path into audioBuffer.
     */
    private var isWebSocketConnected: Boolean
        get() = isWebSocketConnectedRef.value
        set(value) {
            isWebSocketConnectedRef.value = value
        }

    /**
     * Cold flow: nothing happens until it is collected. Example: stopTranscription("a") runs
     * first, so stoppedSessionId = "a"; collecting startTranscription("a") then clears it and
     * completes without emitting.
     */
    override fun startTranscription(
        sessionId: String,
        config: SpeechToTextConfig,
    ): Flow<Result<TranscriptionFrame>> =
        flow {
            // Thrown outside the try below, so a wrong config type reaches the collector as an
            // exception rather than as a Result.Failure.
            require(config is DeepgramConfig) { "DeepgramSpeechToTextApi requires DeepgramConfig" }

            // Check if this session was stopped before it even started
            if (stoppedSessionId == sessionId) {
                verbose { "Session $sessionId was already stopped, ignoring start" }
                stoppedSessionId = null
                return@flow
            }

            // Check if already transcribing
            if (currentSessionId != null) {
                // A second start while one is active completes empty and leaves the running
                // session's state untouched.
                verbose { "Already transcribing with session: $currentSessionId" }
                return@flow
            }

            // Set before connecting so that chunks arriving during the handshake are kept in
            // pendingAudioBuffer instead of dropped.
            currentSessionId = sessionId
            verbose { "Starting transcription with session: $sessionId" }

            audioBuffer = Channel(Channel.UNLIMITED)
            isWebSocketConnected = false

            try {
                debug { "Starting transcription for session: $sessionId" }
                _config = config

                val url = buildDeepgramUrl(config)

                // The socket URL is the base from BuildConfig followed by the query built from the
                // config, and it authenticates with a "Token <key>" header.
                httpClient.webSocket(
                    urlString = "${BuildConfig.DEEPGRAM_WS_URL}$url",
                    request = {
                        header(HttpHeaders.Authorization, "Token ${BuildConfig.DEEPGRAM_API_KEY}")
                    },
                ) {
                    webSocketSession = this
                    debug { "Connected to Deepgram for session: $sessionId" }

                    // Flush any pending audio that was buffered before connection
                    val pendingCount =
                        pendingBufferMutex.withLock {
                            // Pending chunks are written before the flag flips inside the same
                            // lock, so a sendAudio waiting on the lock then sees true and uses the
                            // channel; since the send job launches afterwards, buffered chunks
                            // reach the socket before channel chunks.
                            val count = pendingAudioBuffer.size
                            for (chunk in pendingAudioBuffer) {
                                // Sent on the socket itself: a stop before the connection has
                                // already closed audioBuffer, and the chunks would be lost there.
                                send(Frame.Binary(true, chunk))
                            }
                            pendingAudioBuffer.clear()
                            isWebSocketConnected = true
                            count
                        }

                    if (pendingCount > 0) {
                        debug { "Flushed $pendingCount pending audio chunks for session: $sessionId" }
                    }

                    // Runs concurrently with the receive loop as a child of the socket session, so
                    // outgoing audio and incoming transcripts overlap.
                    val sendJob =
                        launch {
                            // Send audio chunks until channel is closed
                            try {
                                // The for loop ends only when audioBuffer is closed by
                                // stopTranscription or cleanup; if the field is already null,
                                // nothing is sent but CloseStream still follows.
                                audioBuffer?.let { buffer ->
                                    for (chunk in buffer) {
                                        send(Frame.Binary(true, chunk))
                                    }
                                    debug { "All audio sent for session: $sessionId" }
                                }
                            } catch (e: ClosedSendChannelException) {
                                debug { "Audio buffer closed while sending for session: $sessionId" }
                            } catch (e: Exception) {
                                warn { "Error sending audio for session $sessionId" }
                            }

                            // Send close stream message
                            try {
                                debug { "Sending close frame for session: $sessionId" }
                                // Asks the server to finish the stream; it then sends its
                                // remaining results and closes, which ends the incoming loop
                                // below.
                                send(Frame.Text("""{ "type": "CloseStream" }"""))
                            } catch (e: Exception) {
                                warn { "Error sending close frame for session $sessionId: ${e.message}" }
                            }
                        }

                    // The finally joins sendJob so the block does not return and close the socket
                    // while audio or CloseStream is still being written; it waits until
                    // audioBuffer is closed.
                    try {
                        // Process incoming frames until the connection closes
                        for (frame in incoming) {
                            when (frame) {
                                is Frame.Text -> {
                                    // A frame that fails to decode becomes a single Failure
                                    // emission; the loop goes on with the next frame.
                                    val result: Result<TranscriptionFrame> = try {
                                        val response =
                                            json.decodeFromString(
                                                DeepgramTranscriptionFrame.serializer(),
                                                frame.readText(),
                                            )
                                        Result.Success(response.toCommonFrame())
                                    } catch (e: Exception) {
                                        Result.Failure(UnknownError(e))
                                    }
                                    emit(result)
                                }

                                is Frame.Close -> {
                                    debug { "Connection closed for session: $sessionId" }
                                    break
                                }

                                else -> { /* Ignore */
                                }
                            }
                        }
                    } finally {
                        // Wait for send job to complete
                        sendJob.join()
                        debug { "Send job completed for session: $sessionId" }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the collector's cancellation propagates; any other
                // error, such as a failed connect, is emitted once as a Failure and the flow
                // completes.
                if (e is CancellationException) throw e
                verbose { "Error starting transcription for session $sessionId: ${e.message}" }
                emit(Result.Failure(UnknownError(e)))
            } finally {
                // Runs on success, failure and cancellation, resetting shared state so a new
                // session can start.
                debug { "Transcription finished for session: $sessionId" }
                // Clean up state
                isWebSocketConnected = false
                // Chunks buffered while a connection attempt failed are dropped here rather than
                // carried into the next session.
                pendingBufferMutex.withLock {
                    pendingAudioBuffer.clear()
                }
                audioBuffer?.close()
                audioBuffer = null
                webSocketSession = null
                currentSessionId = null
            }
        }

    /**
     * Routes a chunk by connection state. Example: with currentSessionId = "a" during the
     * handshake the chunk goes to the pending list; after the flush it goes into the channel; with
     * no session it is silently dropped.
     */
    override suspend fun sendAudio(audio: ByteArray) {
        try {
            if (isWebSocketConnected) {
                // Connected: send directly to buffer
                audioBuffer?.send(audio)
            } else {
                // Not connected yet: buffer locally with mutex protection
                pendingBufferMutex.withLock {
                    // Double-check after acquiring lock
                    if (isWebSocketConnected) {
                        // trySend does not suspend while the mutex is held; on an unlimited
                        // channel it only fails when the channel is closed, and then the chunk is
                        // dropped.
                        audioBuffer?.trySend(audio)
                    } else if (currentSessionId != null) {
                        // Only buffer if session is active (not stopped)
                        pendingAudioBuffer.add(audio)
                        verbose { "Buffered audio chunk while waiting for WebSocket connection" }
                    }
                }
            }
        } catch (e: ClosedSendChannelException) {
            // Chunks sent after a stop hit the closed channel and are swallowed here instead of
            // failing the caller.
            verbose { "Audio buffer closed for session: ${currentSessionId ?: "unknown"}" }
        }
    }

    /**
     * For the active session, closing the channel ends the send job and sends CloseStream, while
     * the flow keeps emitting results until the server closes. Any other id is treated as a stop
     * that arrives before its start.
     */
    override suspend fun stopTranscription(sessionId: String) {
        if (currentSessionId == sessionId) {
            verbose { "Stopping transcription for session: $sessionId" }
            audioBuffer?.close()
        } else {
            // If session start is still pending, mark it as stopped so it won't start
            verbose { "Marking session: $sessionId as stopped (preemptive stop)" }
            // This also happens for an id whose session has already ended, so a later start
            // reusing that id would be skipped once.
            stoppedSessionId = sessionId
        }
    }

    /**
     * Posts the raw bytes to the HTTP endpoint with the query from the last streaming config and
     * maps the decoded body; HTTP or decoding errors propagate as exceptions rather than as a
     * Result.
     */
    override suspend fun fullTranscription(audio: ByteArray): FullTranscription {
        val response =
            httpClient.post {
                method = HttpMethod.Post
                url(buildDeepgramUrl(_config))
                url("${BuildConfig.DEEPGRAM_URL}${buildDeepgramUrl(_config)}")
                header(HttpHeaders.Authorization, "Token ${BuildConfig.DEEPGRAM_API_KEY}")
                setBody(audio)
                method = HttpMethod.Post
            }.body<DeepgramResponse>()

        return response.toFullTranscription()
    }

    override suspend fun sendKeepAlive() {
        // No-op
    }

    /**
     * Resets the connection state and closes the channel, which ends an active send job, but
     * leaves currentSessionId and stoppedSessionId as they are.
     */
    override suspend fun cleanup() {
        // Reset connection state
        isWebSocketConnected = false

        // Clear pending buffer with mutex protection
        pendingBufferMutex.withLock {
            pendingAudioBuffer.clear()
        }

        // Close channel and clear reference
        audioBuffer?.close()
        audioBuffer = null
        webSocketSession = null
    }
}
