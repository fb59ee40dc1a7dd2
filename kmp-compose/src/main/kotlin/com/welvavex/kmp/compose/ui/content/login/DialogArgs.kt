/*
 * Holds a dialog's title, message and upgrade type; isCancelable defaults to false.
 */
package com.welvavex.kmp.compose.ui.content.login

data class DialogArgs(
    val title: String,
    val message: String,
    val upgradeType: String,
    val isCancelable: Boolean = false,
)
