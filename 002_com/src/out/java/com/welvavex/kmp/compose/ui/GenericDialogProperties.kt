package com.welvavex.kmp.compose.ui

/**
 * Contains attributes of the generic UI for a dialog
 * If nothing is provided, client should set at least one attribute so that dialog is not blank
 *
 * @param title of the dialog. Defaults to null
 * @param message string. Defaults to null
 * @param positiveButtonText text for confirm button. Defaults to Ok
 * @param negativeButtonText text for dismiss button. Defauls to Cancel
 */
data class GenericDialogProperties(
    var title: String? = null,
    var message: String? = null,
    var positiveButtonText: String? = "Ok",
    val negativeButtonText: String? = "Cancel"
)
