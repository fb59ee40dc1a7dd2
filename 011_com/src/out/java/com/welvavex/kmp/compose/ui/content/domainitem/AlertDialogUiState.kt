/*
 * Holds everything needed to show one alert dialog: a plain or annotated message, button labels
 * and styles, and confirm and cancel callbacks that do nothing by default.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import com.welvavex.kmp.compose.modus.ButtonStyle

data class AlertDialogUiState(
    val title: String,
    val message: String? = null,
    val annotatedMessage: AnnotatedString? = null,
    val confirmButtonText: String,
    val cancelButtonText: String? = null,
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val isCancellable: Boolean = true,
    val positiveButtonStyle: ButtonStyle = ButtonStyle.PRIMARY,
    val negativeButtonStyle: ButtonStyle = ButtonStyle.OUTLINE_TERTIARY
)
