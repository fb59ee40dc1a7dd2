/*
 * Holds the secured webmap login flags, with clientId and oAuthBaseUrl defaulting to empty
 * strings.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class SecuredWebmapSettings(
    val isPromptOnInitialLogin: Boolean,
    val hasSecureWebmapConfig: Boolean,
    val clientId: String = "",
    val oAuthBaseUrl: String = ""
)
