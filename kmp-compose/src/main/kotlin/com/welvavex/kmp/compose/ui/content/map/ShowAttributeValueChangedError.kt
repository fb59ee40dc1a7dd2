/*
 * Shows the given message to the user as an error snackbar.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.SnackbarType

fun GISFeatureItemViewModel.showAttributeValueChangedError(
    message: String,
) {
    showSnackBarMessage(message, SnackbarType.ERROR)
}
