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
