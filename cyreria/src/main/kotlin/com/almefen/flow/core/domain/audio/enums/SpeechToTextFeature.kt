/*
 * Names the optional features a speech-to-text provider may offer, which
 * SpeechToTextProvider.supports checks against each provider's own set, and lists the language
 * codes for Soniox.
 */
package com.almefen.flow.core.domain.audio.enums

enum class SpeechToTextFeature {
    /**
     * Of the two providers, only DEEPGRAM offers this; SONIOX offers the other two.
     */
    SMART_FORMAT,
    SPEAKER_DIARIZATION,
    TRANSLATION,
}

/**
 * ISO 639-1 codes of the languages the Soniox real-time model transcribes and translates.
 */
val SONIOX_SUPPORTED_LANGUAGE_CODES: Set<String> = setOf(
    "af", "ar", "az", "be", "bg", "bn", "bs", "ca", "cs", "cy", "da", "de", "el", "en", "es", "et",
    "eu", "fa", "fi", "fr", "gl", "gu", "he", "hi", "hr", "hu", "id", "it", "ja", "kk", "kn", "ko",
    "lt", "lv", "mk", "ml", "mr", "ms", "nl", "no", "pa", "pl", "pt", "ro", "ru", "sk", "sl", "sq",
    "sr", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh",
)
