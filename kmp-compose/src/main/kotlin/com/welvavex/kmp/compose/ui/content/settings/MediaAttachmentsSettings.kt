/*
 * Holds media settings; photo timestamps stay on unless explicitly turned off.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class MediaAttachmentsSettings(
    val enablePhotoTimestamp: Boolean = true
)
