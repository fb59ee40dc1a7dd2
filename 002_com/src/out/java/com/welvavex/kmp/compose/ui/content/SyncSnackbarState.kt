package com.welvavex.kmp.compose.ui.content

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Data class representing the state of the sync progress snackbar.
 * Includes properties to manage the visibility, error status, optional failure status,
 * and the message to be displayed in the snackbar.
 *
 * @property showSnackBar Controls the visibility of the snackbar.
 * @property isError Indicates if the snackbar is in error state.
 * @property isOptionalFailure Indicates an optional failure.
 * @property snackBarMessage The message to be shown in the snackbar.
 */
data class SyncSnackbarState(
    val showSnackBar: Boolean = false,
    val isError: Boolean = false,
    val isOptionalFailure: Boolean = false,
    val snackBarMessage: String = text(SharedRes.strings.empty_string)
)
