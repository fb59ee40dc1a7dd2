package com.almefen.flow.core.domain.config.entity

/**
 * Every field has a default, so LocalConfig() is valid.
 */
data class LocalConfig(
    val selectedMic: String? = null,
    val themeMode: ThemeMode? = null,
    val toggleHotkeys: String? = null,
    val holdHotkeys: String? = null,
    val skippedVersion: String? = null,
    val enableTranslation: Boolean = false,
    val aiEnhancement: Boolean = false,
    val smartFormat: Boolean = false,
    val keyterms: List<String> = emptyList(),
    val bubbleEnabled: Boolean = true,
    val onboarded: Boolean = false,
    val liveTranscription: Boolean = false,
    /** The app version whose release notes the user has seen. */
    val seenReleaseNotesVersion: String? = null,
) {
    /** The text goes through the AI step when either AI enhancement or smart formatting is on. */
    val isAIProcessingEnabled: Boolean
        get() = aiEnhancement || smartFormat
}
