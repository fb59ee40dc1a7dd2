package com.almefen.flow.core.presentation.features.chat

/** Who a chat bubble belongs to: the app's guide or the user. */
enum class MessageType { APP, USER }

/** The small icon in front of an app message. */
enum class MessageIcon { MESSAGE, MIC, SETTINGS, CHECK, ZAP }

/** Step-by-step screenshots shown under a permission message (light and dark art in the UI). */
enum class MessageImage {
    ACCESSIBILITY_GOOGLE_STEP_1,
    ACCESSIBILITY_GOOGLE_STEP_2,
    ACCESSIBILITY_GOOGLE_STEP_3,
    ACCESSIBILITY_XIAOMI_STEP_1,
    ACCESSIBILITY_XIAOMI_STEP_2,
    ACCESSIBILITY_XIAOMI_STEP_3,
    AUTOSTART_XIAOMI_STEP_1,
    DISPLAY_OVER_APPS_GOOGLE_STEP_1,
    DISPLAY_OVER_APPS_XIAOMI_STEP_1,
}

/** One bubble of the onboarding / permission chat. */
data class ChatMessage(
    val type: MessageType,
    val text: String,
    val icon: MessageIcon? = null,
    val sectionHeader: String? = null,
    val showCheckmark: Boolean = false,
    val holdHotkeys: List<String> = emptyList(),
    val isListening: Boolean = false,
    val isTranscribed: Boolean = false,
    val isTranscript: Boolean = false,
    val isError: Boolean = false,
    val image: MessageImage? = null,
) {
    constructor(type: MessageType, content: String, icon: MessageIcon? = null) :
        this(type = type, text = content, icon = icon)

    val success: Boolean get() = showCheckmark
    val error: Boolean get() = isError
    val isRecording: Boolean get() = isListening
    val hotkeys: List<String> get() = holdHotkeys
}
