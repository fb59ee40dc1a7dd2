package com.almefen.flow.core.domain.audio.enums

/**
 * The speech-to-text services a user can choose, and the optional features each one offers.
 */
enum class SpeechToTextProvider(private val features: Set<SpeechToTextFeature>) {
    DEEPGRAM(setOf(SpeechToTextFeature.SMART_FORMAT)),
    SONIOX(setOf(SpeechToTextFeature.SPEAKER_DIARIZATION, SpeechToTextFeature.TRANSLATION));

    fun supports(feature: SpeechToTextFeature): Boolean = feature in features
}
