// Stand-in for the speech-to-text services: Deepgram's live websocket (/v1/listen) and pre-recorded POST
// (/v1/listen), and Soniox's real-time websocket (/transcribe-websocket), in the message shapes their
// clients read. There is no recogniser: the "transcript" of each stretch of audio states what was
// received (its length in seconds, its byte count and its loudness), or is empty when the stretch is silent.
package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import kotlin.math.log10
import kotlin.math.sqrt

/** Below this RMS level (dBFS) a stretch of audio counts as silence and gets an empty transcript. */
private const val SILENCE_DBFS = -50.0

/** 16-bit little-endian PCM as the clients send it. */
class PcmFormat(val sampleRate: Int, val channels: Int) {
    val bytesPerSecond get() = sampleRate * channels * 2
    fun seconds(bytes: Int) = bytes.toDouble() / bytesPerSecond
}

/** What the stand-in "hears" in a stretch of audio: its words, spread evenly over its time span. */
class Heard(val words: List<String>, val start: Double, val duration: Double) {
    val transcript get() = words.joinToString(" ")
    fun wordTimes(): List<Pair<Double, Double>> = words.indices.map { i ->
        val step = duration / words.size
        (start + i * step) to (start + (i + 1) * step)
    }

    companion object {
        fun of(pcm: ByteArray, format: PcmFormat, start: Double): Heard {
            val duration = format.seconds(pcm.size)
            val level = rmsDbfs(pcm)
            if (pcm.isEmpty() || level < SILENCE_DBFS) return Heard(emptyList(), start, duration)
            val text = String.format(
                Locale.ROOT, "heard %.2f seconds %d bytes at %.0f dB", duration, pcm.size, level,
            )
            return Heard(text.split(' '), start, duration)
        }

        fun rmsDbfs(pcm: ByteArray): Double {
            val samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            val count = samples.remaining()
            if (count == 0) return Double.NEGATIVE_INFINITY
            var sum = 0.0
            while (samples.hasRemaining()) {
                val s = samples.get() / 32768.0
                sum += s * s
            }
            val rms = sqrt(sum / count)
            return if (rms == 0.0) Double.NEGATIVE_INFINITY else 20 * log10(rms)
        }
    }
}

/**
 * Only sample_rate and channels are read, defaulting to 16000 and 1; an encoding parameter is
 * ignored and the bytes are always taken as 16-bit little-endian PCM, whereas Deepgram decodes the
 * encoding the query names.
 */
private fun ApplicationCall.pcmFormat() = PcmFormat(
    request.queryParameters["sample_rate"]?.toIntOrNull() ?: 16000,
    request.queryParameters["channels"]?.toIntOrNull() ?: 1,
)

private fun deepgramAlternative(heard: Heard) = jsonOf(
    "transcript" to heard.transcript,
    "confidence" to if (heard.words.isEmpty()) 0.0 else 1.0,
    "words" to JsonArray(heard.words.zip(heard.wordTimes()).map { (word, time) ->
        jsonOf("word" to word, "start" to time.first, "end" to time.second, "confidence" to 1.0, "punctuated_word" to word)
    }),
)

/** Splits a running byte stream into stretches of [stretchSeconds] of audio. */
private class Stretcher(private val format: PcmFormat, stretchSeconds: Double) {
    private val stretchBytes = (format.bytesPerSecond * stretchSeconds).toInt() / (2 * format.channels) * (2 * format.channels)
    private val pending = ByteArrayOutputStream()
    var consumedBytes = 0L
        private set
    val pendingBytes get() = pending.size()
    val position get() = format.seconds(consumedBytes.toInt())

    fun add(bytes: ByteArray): List<ByteArray> {
        pending.write(bytes)
        val done = mutableListOf<ByteArray>()
        while (pending.size() >= stretchBytes) {
            val all = pending.toByteArray()
            done += all.copyOfRange(0, stretchBytes)
            pending.reset()
            pending.write(all, stretchBytes, all.size - stretchBytes)
        }
        return done
    }

    fun peek(): ByteArray = pending.toByteArray()

    fun take(): ByteArray = pending.toByteArray().also { pending.reset() }

    fun consumed(bytes: ByteArray) {
        consumedBytes += bytes.size
    }
}

private const val STRETCH_SECONDS = 1.0

fun Route.speechRoutes() {
    route("/v1/listen") {
        webSocket { deepgramLive() }
        post {
            call.requireDeepgramKey()
            val body = call.receive<ByteArray>()
            // Only WAV and raw PCM are read here: a JSON body naming a url, which Deepgram fetches
            // and transcribes, or a compressed file such as MP3, is taken as raw audio bytes.
            val (format, pcm) = wavOrRaw(body, call.pcmFormat())
            val heard = Heard.of(pcm, format, 0.0)
            call.respondJson(jsonOf(
                "metadata" to jsonOf(
                    "transaction_key" to "deprecated", "request_id" to UUID.randomUUID().toString(),
                    "created" to java.time.Instant.now(), "duration" to heard.duration, "channels" to format.channels,
                ),
                "results" to jsonOf("channels" to JsonArray(listOf(
                    jsonOf("alternatives" to JsonArray(listOf(deepgramAlternative(heard)))),
                ))),
            ))
        }
    }
    webSocket("/transcribe-websocket") { sonioxLive() }
}

private fun ApplicationCall.requireDeepgramKey() {
    // Any non-empty Authorization value passes without the key itself being checked, unlike
    // Deepgram, which answers 401 to a key it does not know.
    val key = request.headers["Authorization"]?.removePrefix("Token ")?.trim()
    if (key.isNullOrEmpty()) throw HostError(HttpStatusCode.Unauthorized, jsonOf(
        "err_code" to "INVALID_AUTH", "err_msg" to "Invalid credentials.",
    ))
}

/** A WAV body gives its own format; anything else is raw PCM in the format the query names. */
private fun wavOrRaw(body: ByteArray, queryFormat: PcmFormat): Pair<PcmFormat, ByteArray> {
    if (body.size < 44 || String(body, 0, 4) != "RIFF" || String(body, 8, 4) != "WAVE") return queryFormat to body
    val header = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN)
    var offset = 12
    var format = queryFormat
    while (offset + 8 <= body.size) {
        val id = String(body, offset, 4)
        val size = header.getInt(offset + 4)
        if (id == "fmt ") format = PcmFormat(header.getInt(offset + 12), header.getShort(offset + 10).toInt())
        if (id == "data") return format to body.copyOfRange(offset + 8, minOf(body.size, offset + 8 + size))
        offset += 8 + size + (size and 1)
    }
    return format to ByteArray(0)
}

/**
 * Deepgram live: binary frames are audio; each full second becomes a final "Results" message, and with
 * interim_results=true the unfinished part is reported as it grows. "Finalize" flushes the rest;
 * "CloseStream" flushes it, sends the closing "Metadata" message and closes the socket.
 */
private suspend fun DefaultWebSocketServerSession.deepgramLive() {
    // A missing key is refused by closing the already opened socket with code 1008, where Deepgram
    // refuses the upgrade request itself with 401; any non-empty key is accepted.
    val key = call.request.headers["Authorization"]?.removePrefix("Token ")?.trim()
    if (key.isNullOrEmpty()) {
        close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Invalid credentials."))
        return
    }
    val format = call.pcmFormat()
    val interim = call.request.queryParameters["interim_results"] == "true"
    val requestId = UUID.randomUUID().toString()
    val stretcher = Stretcher(format, STRETCH_SECONDS)

    suspend fun result(pcm: ByteArray, final: Boolean, fromFinalize: Boolean = false) {
        val heard = Heard.of(pcm, format, stretcher.position)
        if (final) stretcher.consumed(pcm)
        // speech_final simply follows is_final, so every full second is marked as the end of an
        // utterance, while Deepgram sets it only when its endpointing detects a pause.
        send(Frame.Text(hostJson.encodeToString(JsonObject.serializer(), jsonOf(
            "type" to "Results", "channel_index" to JsonArray(listOf(JsonPrimitive(0), JsonPrimitive(1))),
            "duration" to heard.duration, "start" to heard.start, "is_final" to final, "speech_final" to final,
            "from_finalize" to fromFinalize,
            "channel" to jsonOf("alternatives" to JsonArray(listOf(deepgramAlternative(heard)))),
            "metadata" to jsonOf("request_id" to requestId, "model_info" to jsonOf("name" to "local-stand-in")),
        ))))
    }

    // The socket stays open however long no audio arrives, unlike Deepgram, which closes a stream
    // that gets neither audio nor KeepAlive for about ten seconds.
    for (frame in incoming) {
        when (frame) {
            is Frame.Binary -> {
                for (stretch in stretcher.add(frame.readBytes())) result(stretch, final = true)
                if (interim && stretcher.pendingBytes > 0) result(stretcher.peek(), final = false)
            }
            is Frame.Text -> when (runCatching { hostJson.parseToJsonElement(frame.readText()).jsonObject.string("type") }.getOrNull()) {
                "Finalize" -> if (stretcher.pendingBytes > 0) result(stretcher.take(), final = true, fromFinalize = true)
                "CloseStream" -> {
                    if (stretcher.pendingBytes > 0) result(stretcher.take(), final = true)
                    send(Frame.Text(hostJson.encodeToString(JsonObject.serializer(), jsonOf(
                        "type" to "Metadata", "transaction_key" to "deprecated", "request_id" to requestId,
                        "created" to java.time.Instant.now(), "duration" to stretcher.position, "channels" to format.channels,
                    ))))
                    close(CloseReason(CloseReason.Codes.NORMAL, ""))
                    return
                }
                else -> Unit // KeepAlive and unknown messages change nothing
            }
            else -> Unit
        }
    }
}

/**
 * Soniox real-time: the first text frame is the configuration (api_key, audio_format, sample_rate,
 * num_channels, enable_speaker_diarization, translation ...). Each full second of audio becomes final
 * tokens, the unfinished part non-final tokens. {"type":"finalize"} makes everything final and ends with
 * a "<fin>" token; an empty frame ends the stream with finished=true.
 */
private suspend fun DefaultWebSocketServerSession.sonioxLive() {
    val first = incoming.receiveCatching().getOrNull() as? Frame.Text ?: return
    val config = runCatching { hostJson.parseToJsonElement(first.readText()).jsonObject }.getOrNull()
    suspend fun fail(code: Int, message: String) {
        send(Frame.Text(hostJson.encodeToString(JsonObject.serializer(), jsonOf("error_code" to code, "error_message" to message))))
        close(CloseReason(CloseReason.Codes.NORMAL, message))
    }
    if (config == null) return fail(400, "Invalid configuration message.")
    // Any non-empty api_key is accepted without being checked, unlike Soniox, which rejects an
    // unknown key.
    if (config.string("api_key").isNullOrEmpty()) return fail(401, "Missing API key.")
    val audioFormat = config.string("audio_format") ?: "pcm_s16le"
    if (audioFormat != "pcm_s16le") return fail(400, "The local stand-in reads only pcm_s16le audio, not $audioFormat.")
    val format = PcmFormat(config["sample_rate"]?.jsonPrimitive?.intOrNull ?: 16000, config["num_channels"]?.jsonPrimitive?.intOrNull ?: 1)
    val diarize = config["enable_speaker_diarization"]?.jsonPrimitive?.booleanOrNull == true
    val language = config["language_hints"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.content ?: "en"
    val translation = config["translation"] as? JsonObject
    val target = translation?.string("target_language")
    val stretcher = Stretcher(format, STRETCH_SECONDS)
    var finalMs = 0L

    fun tokens(pcm: ByteArray, final: Boolean): List<JsonObject> {
        val heard = Heard.of(pcm, format, stretcher.position)
        if (final) stretcher.consumed(pcm)
        val original = heard.words.zip(heard.wordTimes()).mapIndexed { i, (word, time) ->
            val start = (time.first * 1000).toLong()
            jsonOf(
                "text" to if (i == 0 && heard.start == 0.0) word else " $word",
                "start_ms" to start, "end_ms" to (time.second * 1000).toLong(), "confidence" to 1.0, "is_final" to final,
                "speaker" to if (diarize) "1" else null, "language" to language,
                "translation_status" to if (target != null) "original" else "none",
            )
        }
        val translated = if (target == null) emptyList() else heard.words.mapIndexed { i, word ->
            jsonOf(
                "text" to if (i == 0) "[$target] $word" else " $word", "is_final" to final,
                "speaker" to if (diarize) "1" else null, "language" to target, "source_language" to language,
                "translation_status" to "translation",
            )
        }
        return original + translated
    }

    suspend fun answer(tokens: List<JsonObject>, finished: Boolean = false) {
        send(Frame.Text(hostJson.encodeToString(JsonObject.serializer(), jsonOf(
            "tokens" to JsonArray(tokens), "final_audio_proc_ms" to finalMs,
            "total_audio_proc_ms" to (stretcher.position * 1000 + format.seconds(stretcher.pendingBytes) * 1000).toLong(),
            "finished" to if (finished) true else null,
        ))))
    }

    for (frame in incoming) {
        val ended = when (frame) {
            is Frame.Binary -> {
                val bytes = frame.readBytes()
                if (bytes.isEmpty()) true else {
                    val final = stretcher.add(bytes).flatMap { tokens(it, final = true) }
                    finalMs = (stretcher.position * 1000).toLong()
                    val pending = if (stretcher.pendingBytes > 0) tokens(stretcher.peek(), final = false) else emptyList()
                    if (final.isNotEmpty() || pending.isNotEmpty()) answer(final + pending)
                    false
                }
            }
            is Frame.Text -> {
                val text = frame.readText()
                when (runCatching { hostJson.parseToJsonElement(text).jsonObject.string("type") }.getOrNull()) {
                    "finalize" -> {
                        val rest = tokens(stretcher.take(), final = true)
                        finalMs = (stretcher.position * 1000).toLong()
                        answer(rest + jsonOf("text" to "<fin>", "is_final" to true))
                        false
                    }
                    "keepalive" -> false
                    else -> text.isEmpty()
                }
            }
            else -> false
        }
        if (ended) {
            val rest = tokens(stretcher.take(), final = true)
            finalMs = (stretcher.position * 1000).toLong()
            answer(rest, finished = true)
            close(CloseReason(CloseReason.Codes.NORMAL, ""))
            return
        }
    }
}
