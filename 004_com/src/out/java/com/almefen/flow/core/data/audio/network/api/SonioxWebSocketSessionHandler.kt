package com.almefen.flow.core.data.audio.network.api

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

/**
 * Handles the active WebSocket session loop for Soniox STT API.
 * Sends the configuration, flushes pending audio, starts keep-alive, and dispatches
 * incoming frames to [handleTextFrame].
 */
internal suspend fun SonioxSpeechToTextApi.handleWebSocketSession(
    webSocket: DefaultClientWebSocketSession,
    config: SonioxConfig
) {
    debug { "Connected to Soniox WebSocket" }

    // Send initial configuration
    val configMessage = buildSonioxConfig(config)
    val configJson = json.encodeToString(JsonObject.serializer(), configMessage)
    // Config goes out first; audio follows only after this send.
    webSocket.send(Frame.Text(configJson))

    // Store webSocketSession after sending config but before flushing pending audio
    // This ensures config is sent first, then pending audio
    webSocketSession = webSocket

    // Flush pending audio buffer - collect under mutex and clear atomically
    val pendingChunksCount = pendingBufferMutex.withLock {
        val count = pendingAudioBuffer.size
        pendingAudioBuffer.forEach { audioData ->
            audioBuffer?.trySend(audioData)
        }
        pendingAudioBuffer.clear()
        // Set inside the same lock as the flush, so draining the buffer and marking the socket
        // connected happen as one step.
        setWebSocketConnected(true)
        count
    }
    if (pendingChunksCount > 0) {
        debug { "Flushed $pendingChunksCount pending audio chunks" }
    }

    // Start keep-alive
    if (config.keepAliveEnabled) {
        keepAliveJob = startKeepAliveJob(
            webSocket,
            config.keepAliveIntervalMs
        )
    }

    // Receive messages
    try {
        for (frame in webSocket.incoming) {
            when (frame) {
                is Frame.Text -> handleTextFrame(frame)
                is Frame.Close -> {
                    debug { "WebSocket connection closed" }
                    break
                }
                else -> { }
            }
        }
    } finally {
        debug { "WebSocket incoming loop finished" }
        // Runs whether the loop ends on a Close frame, the incoming channel closing, or an
        // exception or cancellation, so keep-alive stops and the session is cleared every time.
        keepAliveJob?.cancel()
        keepAliveJob = null
        webSocketSession = null
    }
}
