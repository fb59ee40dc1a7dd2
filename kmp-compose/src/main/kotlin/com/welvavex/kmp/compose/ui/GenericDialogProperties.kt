/*
 * Carries optional dialog settings: a plain or annotated message, nullable button labels with
 * styles, and optional text styles. It is cancellable by default, unlike ConfirmDialogProperties,
 * and hides the close icon unless asked.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import com.welvavex.kmp.compose.modus.ButtonStyle

data class GenericDialogProperties(
    var title: String? = null,
    var message: String? = null,
    var annotatedMessage: AnnotatedString? = null,
    var positiveButtonText: String? = "Ok",
    val negativeButtonText: String? = "Cancel",
    val positiveButtonStyle: ButtonStyle = ButtonStyle.TEXT_ONLY,
    val negativeButtonStyle: ButtonStyle = ButtonStyle.TEXT_ONLY,
    val titleTextStyle: TextStyle? = null,
    val messageTextStyle: TextStyle? = null,
    val showCloseIcon: Boolean = false,
    val isCancellable: Boolean = true,
)
