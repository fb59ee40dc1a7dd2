package com.welvavex.kmp.compose.ui.utils

import dev.icerock.moko.resources.ImageResource

/**
 * Configuration for a button displayed in the drag handle.
 *
 * @property text The text to display on the button.
 * @property testTag The test tag for UI testing.
 * @property isEnabled Whether the button is enabled and clickable.
 * @property imageResource Optional image resource to display on the button.
 * @property iconContentDescription Content description for the icon, used for accessibility.
 * @property action Lambda function to execute when the button is clicked.
 */
data class DragHandleButtonConfig(
    val text: String? = null,
    val testTag: String?,
    val isEnabled: Boolean = true,
    val imageResource: ImageResource? = null,
    val iconContentDescription: String? = null,
    val action: () -> Unit = {},
)
