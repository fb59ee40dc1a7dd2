package com.almefen.flow.core.data.audio.network.api

import io.ktor.http.encodeURLParameter

/**
 * The path and query of a Deepgram listen request for [config], e.g.
 * "/v1/listen?model=nova-3&language=en&...". The caller puts the host in front.
 */
internal fun buildDeepgramUrl(config: DeepgramConfig): String {
    val params = listOf(
        "model" to config.model,
        "language" to config.language,
        "smart_format" to config.smartFormat.toString(),
        "interim_results" to config.interimResults.toString(),
        "endpointing" to config.endpointing.toString(),
        "utterance_end_ms" to config.utteranceEnd.toString(),
        "vad_events" to "true",
        "encoding" to config.encoding,
        "sample_rate" to config.sampleRate.toString(),
        "channels" to config.channels.toString(),
    ) + config.keyterms.map { "keyterm" to it }
    return "/v1/listen?" + params.joinToString("&") { (key, value) -> "$key=${value.encodeURLParameter()}" }
}
