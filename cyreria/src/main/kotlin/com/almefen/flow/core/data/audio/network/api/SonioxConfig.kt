/*
 * Holds the settings of a Soniox real-time session, by default 16 kHz mono 16-bit little-endian
 * PCM in English with translation off, and turns them into the opening request. The request adds
 * the API key from the build settings. The optional translation setting is mapped to the wire
 * form, so callers never build the request by hand.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.data.audio.network.dto.SonioxRequest
import com.almefen.flow.core.data.audio.network.dto.SonioxTranslationRequest

/**
 * Settings of a Soniox real-time session. [audioFormat] uses Soniox's names ("pcm_s16le").
 */
data class SonioxConfig(
    val audioFormat: String = "pcm_s16le",
    val sampleRate: Int = 16000,
    val numChannels: Int = 1,
    val language: String = "en",
    val model: String = "stt-rt-v4",
    val languageHints: List<String> = listOf("en"),
    val enableLanguageIdentification: Boolean = false,
    val enableSpeakerDiarization: Boolean = false,
    val enableEndpointDetection: Boolean = false,
    val translation: TranslationConfig? = null,
    val keepAliveEnabled: Boolean = false,
    val keepAliveIntervalMs: Long = 10_000L,
) : SpeechToTextConfig

/** The first message of a Soniox session; it carries the API key from the settings. */
internal fun SonioxConfig.toSonioxRequest() = SonioxRequest(
    apiKey = BuildConfig.SONIOX_API_KEY,
    model = model,
    audioFormat = audioFormat,
    sampleRate = sampleRate,
    numChannels = numChannels,
    languageHints = languageHints,
    enableLanguageIdentification = enableLanguageIdentification,
    enableSpeakerDiarization = enableSpeakerDiarization,
    enableEndpointDetection = enableEndpointDetection,
    translation = when (translation) {
        is TranslationConfig.OneWay -> SonioxTranslationRequest(type = "one_way", targetLanguage = translation.targetLanguage)
        // No translation leaves the request's field null. Because the `when` is used as a value
        // over a sealed type, adding a TranslationConfig subtype stops compiling until it gets a
        // branch here.
        null -> null
    },
)
