/*
 * Required title and message, with defaulted button labels and a non-cancellable default, for a
 * confirm dialog.
 */
package com.welvavex.kmp.compose.ui

data class ConfirmDialogProperties(
    var title: String,
    var message: String,
    var confirmButtonText: String = "Ok",
    val dismissButtonText: String = "Cancel",
    val isCancellable: Boolean = false
)
