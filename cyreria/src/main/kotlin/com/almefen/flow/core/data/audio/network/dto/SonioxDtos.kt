package com.almefen.flow.core.data.audio.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The configuration message that opens a Soniox real-time session. */
@Serializable
data class SonioxRequest(
    @SerialName("api_key") val apiKey: String,
    val model: String,
    @SerialName("audio_format") val audioFormat: String,
    @SerialName("sample_rate") val sampleRate: Int,
    @SerialName("num_channels") val numChannels: Int,
    @SerialName("language_hints") val languageHints: List<String>,
    @SerialName("enable_language_identification") val enableLanguageIdentification: Boolean,
    @SerialName("enable_speaker_diarization") val enableSpeakerDiarization: Boolean,
    @SerialName("enable_endpoint_detection") val enableEndpointDetection: Boolean,
    val translation: SonioxTranslationRequest? = null,
)

@Serializable
data class SonioxTranslationRequest(
    val type: String,
    @SerialName("target_language") val targetLanguage: String,
)

/** One message from Soniox: new tokens, or an error, or the end of the session. */
@Serializable
data class SonioxResponse(
    val tokens: List<SonioxToken> = emptyList(),
    @SerialName("final_audio_proc_ms") val finalAudioProcMs: Long? = null,
    @SerialName("total_audio_proc_ms") val totalAudioProcMs: Long? = null,
    val finished: Boolean? = null,
    @SerialName("error_code") val errorCode: Int? = null,
    @SerialName("error_message") val errorMessage: String? = null,
)

/**
 * A piece of text; final tokens never change, non-final ones are replaced by the next message.
 * [translationStatus] is "translation" for translated text ("original" or "none" otherwise).
 */
@Serializable
data class SonioxToken(
    val text: String,
    @SerialName("start_ms") val startMs: Long? = null,
    @SerialName("end_ms") val endMs: Long? = null,
    val confidence: Double? = null,
    @SerialName("is_final") val isFinal: Boolean = false,
    val speaker: String? = null,
    val language: String? = null,
    @SerialName("translation_status") val translationStatus: String? = null,
)

/** An error Soniox reported for the session. */
class SonioxError(val code: Int, message: String) : Exception("Soniox error $code: $message")
