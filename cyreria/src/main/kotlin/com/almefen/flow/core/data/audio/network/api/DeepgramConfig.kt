package com.almefen.flow.core.data.audio.network.api

/**
 * Encoding, sampleRate and channels must match the audio actually sent.
 */
data class DeepgramConfig(
    val model: String = "nova-3",
    val language: String = "en",
    val smartFormat: Boolean = true,
    val interimResults: Boolean = true,
    val endpointing: Int = 300,
    val utteranceEnd: Int = 1000,
    val vadTurnoff: Int = 500,
    val encoding: String = "linear16",
    val sampleRate: Int = 16000,
    val channels: Int = 1,
    /** Words the service is told to listen for (the user's keyterms and dictionary terms). */
    val keyterms: List<String> = emptyList(),
) : SpeechToTextConfig
