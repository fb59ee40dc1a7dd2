/*
 * Holds the barcode screen's UI state, which is replaced through copy: the snackbar, the
 * permission dialogs with their permission type, and the selected action.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.permissions.Permission

data class BarcodeState(
    val snackbarState: SnackbarState? = null,
    val showPermissionRequestPrompt: Boolean = false,
    val permissionRequestType: Permission = Permission.GALLERY,
    val showOpenSettingsPrompt: Boolean = false,
    val selectedFileAction: BarcodeAction = BarcodeAction.BARCODE
)
