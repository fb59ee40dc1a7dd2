/*
 * Provides a suspending snackbar callback that takes a message and does nothing.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

internal suspend fun showSnackBarMessageNoOp(message: String) {}
