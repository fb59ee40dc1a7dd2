package com.almefen.flow.core.domain.audio.entities

/**
 * How recorded audio is encoded, in the speech-to-text services' terms: [encoding] such as
 * "linear16" (signed 16-bit little-endian PCM), samples per second and channel count.
 */
data class AudioFormat(
    val encoding: String,
    val sampleRate: Int,
    val channels: Int,
)
