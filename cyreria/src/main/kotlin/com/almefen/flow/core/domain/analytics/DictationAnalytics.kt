/*
 * Defines the dictation analytics events as AnalyticsEvent subclasses. Each one fixes an event
 * name and builds its parameter map from its arguments. The two enums are sent as their lowercased
 * constant names, while mode and error type pass through as free strings.
 */
package com.almefen.flow.core.domain.analytics

/** Which text of a dictation was pasted. */
enum class TextType {
    TRANSCRIPT,
    TRANSLATION,
    ENHANCED,
}

/** What started a recording. */
enum class TriggerMethod {
    HOLD_KEY,
    TOGGLE_KEY,
    HOTKEY_HOLD,
    BUBBLE_TAP,
    MANUAL,
    UNKNOWN,
}

/**
 * trigger_method is the lowercased constant name, so HOTKEY_HOLD is sent as hotkey_hold, and
 * renaming a TriggerMethod constant changes the value analytics receives.
 */
class RecordingStarted(mode: String, triggerMethod: TriggerMethod) : AnalyticsEvent(
    name = "recording_started",
    params = mapOf("mode" to mode, "trigger_method" to triggerMethod.name.lowercase()),
)

class RecordingCompleted(mode: String) : AnalyticsEvent(
    name = "recording_completed",
    params = mapOf("mode" to mode),
)

class TranscriptionCompleted(mode: String, textLength: Int, hasTranslation: Boolean) : AnalyticsEvent(
    name = "transcription_completed",
    params = mapOf("mode" to mode, "text_length" to textLength, "has_translation" to hasTranslation),
)

class TranscriptionFailed(mode: String, errorType: String) : AnalyticsEvent(
    name = "transcription_failed",
    params = mapOf("mode" to mode, "error_type" to errorType),
)

/**
 * text_type is likewise the lowercased constant name, so TextType.ENHANCED sends enhanced.
 */
class TextPasted(mode: String, textType: TextType, textLength: Int) : AnalyticsEvent(
    name = "text_pasted",
    params = mapOf("mode" to mode, "text_type" to textType.name.lowercase(), "text_length" to textLength),
)

class EnhancementCompleted(mode: String, originalLength: Int, enhancedLength: Int) : AnalyticsEvent(
    name = "enhancement_completed",
    params = mapOf("mode" to mode, "original_length" to originalLength, "enhanced_length" to enhancedLength),
)

class EnhancementFailed(mode: String, errorType: String) : AnalyticsEvent(
    name = "enhancement_failed",
    params = mapOf("mode" to mode, "error_type" to errorType),
)

class FinalizationFailed(mode: String, errorType: String) : AnalyticsEvent(
    name = "finalization_failed",
    params = mapOf("mode" to mode, "error_type" to errorType),
)
