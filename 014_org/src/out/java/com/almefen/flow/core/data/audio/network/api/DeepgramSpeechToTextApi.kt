package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.audio.network.dto.TranscriptionDto
import com.almefen.flow.core.data.audio.network.dto.TranscriptionFrameDto
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.readText
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Implementación de la API de transcripción de voz a texto usando Deepgram.
 * Esta clase gestiona la conexión WebSocket con Deepgram para la transcripción en tiempo real.
 */
class DeepgramSpeechToTextApi(
    private val httpClient: HttpClient,
    private val json: Json,
): SpeechToTextApi, Loggeable {

    private var webSocketSession: WebSocketSession? = null
    private var audioBuffer: Channel<ByteArray>? = null

    /**
     * Configuración de Deepgram que se usará para la transcripción.
     */
    private var _config: DeepgramConfig = DeepgramConfig()

    private var currentSessionId: String? by atomic(null)

    private var stoppedSessionId: String? by atomic(null)

    /**
     * Inicia la transcripción en tiempo real con un sessionId específico.
     * Establece una conexión WebSocket con Deepgram y comienza a recibir transcripciones.
     *
     * @param sessionId Identificador único de la sesión de transcripción
     * @param config Configuración de Deepgram a usar para esta sesión
     * @return Flow de resultados de transcripción (frames o errores)
     */
    override fun startTranscription(
        sessionId: String,
        config: DeepgramConfig
    ): Flow<Result<TranscriptionFrameDto>> = flow {

        // A stop that arrives before its start leaves the ID here. The start then uses up the mark
        // and ends without connecting. The mark is cleared so a later start with the same ID runs
        // normally.
        if (stoppedSessionId == sessionId) {
            verbose { "Session $sessionId was already stopped, ignoring start" }
            stoppedSessionId = null
            return@flow
        }

        // Only one session runs at a time. A second start returns an empty flow rather than
        // replacing the session that is running.
        if (currentSessionId != null) {
            verbose { "Already transcribing with session: $currentSessionId" }

            return@flow
        }

        // Set before connecting, so a stopTranscription with this ID closes the buffer instead of
        // leaving a preemptive mark.
        currentSessionId = sessionId
        verbose { "Starting transcription with session: $sessionId" }

        try {
            debug { "Starting transcription for session: $sessionId" }

            // Create a new buffer for this session
            audioBuffer = Channel(Channel.UNLIMITED)
            // Stored before buildDeepgramUrl, which reads _config.
            _config = config

            val deepgramUrl = buildDeepgramUrl()

            (httpClient).webSocket("wss://api.deepgram.com$deepgramUrl") {
                webSocketSession = this

                debug { "Connected to Deepgram for session: $sessionId" }

                // The send loop runs alongside the receive loop below. It ends only when the
                // buffer is closed and drained. Then CloseStream asks the server to finish the
                // stream instead of cutting the connection.
                val sendJob = launch {
                    // Send loop for this session
                    audioBuffer?.let { buffer ->
                        try {
                            for (audio in buffer) {
                                // Each chunk passed to sendAudio goes out as one complete binary
                                // frame.
                                send(Frame.Binary(fin = true, audio))
                            }
                            debug { "All audio sent for session: $sessionId" }
                        } catch (e: ClosedSendChannelException) {
                            debug { "Audio buffer closed while sending for session: $sessionId" }
                        } catch (e: Exception) {
                            warn { "Error sending audio for session $sessionId: ${e.message}" }
                        }
                    }

                    // Tell Deepgram that no more audio will be sent
                    try {
                        debug { "Sending close frame for session: $sessionId" }
                        send(Frame.Text("""{ "type": "CloseStream" }"""))
                    } catch (e: Exception) {
                        warn { "Error sending close frame for session $sessionId: ${e.message}" }
                    }
                }

                // Receive loop for this session
                try {
                    for (frame in incoming) {
                        when (frame) {
                            is Frame.Text -> {
                                // A frame that fails to parse is emitted as a Failure, and
                                // later frames are still read.
                                val result: Result<TranscriptionFrameDto> = try {
                                    val transcriptionFrame = json.decodeFromString<TranscriptionFrameDto>(frame.readText())
                                    Result.Success(transcriptionFrame)
                                } catch (e: Exception) {
                                    Result.Failure(UnknownError(e))
                                }
                                emit(result)
                            }
                            is Frame.Close -> {
                                debug { "Connection closed for session: $sessionId" }
                                break
                            }
                            else -> { /* ignore other frames */ }
                        }
                    }
                } finally {
                    // Waits for the send loop so the webSocket block does not return while it is
                    // still sending.
                    sendJob.join()
                    debug { "Send job completed for session: $sessionId" }
                }
            }

        } catch (e: Exception) {
            if (e is CancellationException) throw e
            verbose { "Error starting transcription for session $sessionId: ${e.message}" }
            emit(Result.Failure(UnknownError(e)))
        } finally {
            debug { "Transcription finished for session: $sessionId" }
            // Runs on success or error. It resets every field so the next startTranscription is
            // not rejected as already transcribing. Later sendAudio calls drop their data.
            audioBuffer?.close()
            audioBuffer = null
            webSocketSession = null
            currentSessionId = null
        }
    }

    /**
     * Envía audio al buffer para que sea procesado por Deepgram.
     *
     * @param audio Datos de audio en formato byte array
     */
    override suspend fun sendAudio(audio: ByteArray) {
        // With no active session, audio is dropped without error.
        val buffer = audioBuffer ?: return
        try {
            // The channel is unlimited, so this send does not wait on the network.
            buffer.send(audio)
        } catch (e: ClosedSendChannelException) {
            verbose { "Audio buffer closed for session: ${currentSessionId ?: "unknown"}" }
        }
    }

    /**
     * Detiene la transcripción de la sesión especificada.
     * Cierra el buffer de audio y finaliza la conexión WebSocket.
     * Si la sesión aún no ha comenzado, marca el ID para evitar un inicio posterior.
     *
     * @param sessionId Identificador de la sesión a detener
     */
    override suspend fun stopTranscription(sessionId: String) {
        if (currentSessionId == sessionId) {
            verbose { "Stopping transcription for session: $sessionId" }
            // Closing the buffer lets the send loop send any queued audio first and then
            // CloseStream.
            audioBuffer?.close()
        } else {
            verbose { "Marking session: $sessionId as stopped (preemptive stop)" }
            stoppedSessionId = sessionId
        }
    }

    /**
     * Realiza una transcripción completa de un archivo de audio.
     * A diferencia de la transcripción en streaming, esta es una petición HTTP simple.
     *
     * @param audio Datos de audio completos
     * @return Resultado de la transcripción
     */
    override suspend fun fullTranscription(audio: ByteArray): TranscriptionDto {
        return httpClient.post(buildDeepgramUrl()) {
            setBody(audio)
        }.body()
    }

    /**
     * Construye la URL para la API de Deepgram con los parámetros configurados.
     *
     * @return URL formateada para la API de Deepgram
     */
    private fun buildDeepgramUrl(): String {
        val params = mutableListOf<String>()

        params.add("encoding=${_config.encoding}")
        params.add("sample_rate=${_config.sampleRate}")
        params.add("channels=${_config.channels}")
        params.add("model=${_config.model}")
        params.add("language=${_config.language}")

        params.add("smart_format=true")
        params.add("dictation=true")
        params.add("punctuate=true")
        params.add("filler_words=true")

        if (_config.interimResults) {
            params.add("interim_results=true")
        }

        // A value of 300, 1000 or 500 is left out of the query. For example, endpointing 300 adds
        // nothing, while 200 adds "endpointing=200".
        if (_config.endpointing != 300) {
            params.add("endpointing=${_config.endpointing}")
        }
        if (_config.utteranceEnd != 1000) {
            params.add("utterance_end_ms=${_config.utteranceEnd}")
        }
        if (_config.vadTurnoff != 500) {
            params.add("vad_turnoff=${_config.vadTurnoff}")
        }

        // Gives a path only, such as "/v1/listen?encoding=...&punctuate=true&filler_words=true".
        return "/v1/listen?${params.joinToString("&")}"
    }
}
