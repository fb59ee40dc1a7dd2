package com.welvavex.kmp.compose.ui.content.map

/**
 * Takes one message string, and invoke never reads it.
 */
class GISFeatureItemViewModelShowSnackBarMessage2(private val value: String) {
    suspend operator fun invoke() {
        // Intentionally does nothing with the message.
    }
}
