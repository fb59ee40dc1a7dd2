/*
 * Holds one sync snackbar's display state: visibility, error or optional-failure flags, message
 * text and type.
 */
package com.welvavex.kmp.compose.ui.content

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * snackbarType defaults from isError, so SyncSnackbarState(isError = true) gets ERROR unless a
 * type is passed.
 */
data class SyncSnackbarState(
    val showSnackBar: Boolean = false,
    val isError: Boolean = false,
    val isOptionalFailure: Boolean = false,
    val snackBarMessage: String = SharedRes.strings.empty_string.text(),
    val snackbarType: SnackbarType = if (isError) SnackbarType.ERROR else SnackbarType.SUCCESS
)
