/*
 * Defines one-off events for the feature edit screen; the only one is a snackbar message with its
 * type.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.SnackbarType

sealed class GISFeatureEditViewEvents {
    data class SnackbarEvent(
        val message: String,
        val type: SnackbarType,
    ) : GISFeatureEditViewEvents()
}
