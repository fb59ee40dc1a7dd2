/*
 * Immutable state for the barcode screen, covering snackbar, permission and settings prompts, the
 * chosen action and an optional column name; defaults mean no prompts, gallery permission and the
 * barcode action.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.permissions.Permission

data class BarcodeState(
    val snackbarState: SnackbarState? = null,
    val showPermissionRequestPrompt: Boolean = false,
    val permissionRequestType: Permission = Permission.GALLERY,
    val showOpenSettingsPrompt: Boolean = false,
    val selectedFileAction: BarcodeAction = BarcodeAction.BARCODE, // Track which action was selected
    val columnName: String? = null // Track column name
)
