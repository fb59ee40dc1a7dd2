package com.welvavex.kmp.compose.ui.content.settings

/**
 * Settings for media attachments.
 */
data class MediaAttachmentsSettings(
    /** When true, a timestamp is enabled for captured photos. */
    val enablePhotoTimestamp: Boolean = true,
    /**
     * When true, captured photos are copied to the device.
     */
    val copyPhotosToDevice: Boolean = false
)
