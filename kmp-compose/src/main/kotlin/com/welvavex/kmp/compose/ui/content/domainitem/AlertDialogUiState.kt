package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString

/**
 * Represents the settings of an alert dialog to display.
 *
 * @property title The title of the dialog.
 * @property message The message of the dialog.
 * @property confirmButtonText The text displayed on the confirm button.
 * @property cancelButtonText The text displayed on the cancel button.
 * @property onConfirm The action to execute when the confirm button is clicked.
 * @property onCancel The action to execute when the cancel button is clicked.
 */
data class AlertDialogUiState(
    val title: String,
    val message: String? = null,
    val annotatedMessage: AnnotatedString? = null,
    val confirmButtonText: String,
    val cancelButtonText: String? = null,
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
) {
    /** The dialog's primary action: confirms. This dialog has no input, so [value] is not read. */
    fun onAction(value: String) = onConfirm()
}
