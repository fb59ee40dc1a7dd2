/*
 * Turns a barcode action into the next UI state by checking the action's permission. If the
 * permission is not granted, it returns a copy of the given BarcodeState that raises either the
 * request prompt or the settings prompt. Otherwise it requests the permission and opens the
 * scanner. A null result means no prompt is needed, whether the scanner opened or the attempt
 * failed.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import com.welvavex.kmp.compose.BarcodeScanner
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.warn

class BarcodeDelegate(
    val permissionsController: PermissionsController,
    val barcodeScanner: BarcodeScanner,
) {
    suspend fun raiseBarcodeEvent(barcodeAction: BarcodeAction, barcodeState: BarcodeState): BarcodeState? {
        return checkForPermissionForAction(barcodeAction, barcodeState)
    }

    /**
     * NotDetermined and Denied both lead to the request prompt, and only DeniedAlways leads to the
     * settings prompt. Each check queries the controller again.
     */
    private suspend fun checkForPermissionForAction(action: BarcodeAction, barcodeState: BarcodeState): BarcodeState? {
        val permission = toPermission(action) ?: return null

        if (permissionsController.getPermissionState(permission) == PermissionState.NotDetermined) {
            return barcodeState.copy(showPermissionRequestPrompt = true, permissionRequestType = permission)
        }
        if (permissionsController.getPermissionState(permission) == PermissionState.Denied) {
            return barcodeState.copy(showPermissionRequestPrompt = true, permissionRequestType = permission)
        }
        if (permissionsController.getPermissionState(permission) == PermissionState.DeniedAlways) {
            return barcodeState.copy(showOpenSettingsPrompt = true, permissionRequestType = permission)
        }

        return handleBarcodeEvent(barcodeState)
    }

    /**
     * Public, so it can be called directly. providePermission must succeed before the scanner
     * opens, and a DeniedAlwaysException thrown by it switches to the settings prompt.
     */
    suspend fun handleBarcodeEvent(barcodeState: BarcodeState): BarcodeState? {
        try {
            permissionsController.providePermission(Permission.BARCODE)

            barcodeScanner.openBarcodeScanner()
        } catch (denied: DeniedAlwaysException) {
            return barcodeState.copy(showOpenSettingsPrompt = true, permissionRequestType = Permission.BARCODE)
        } catch (e: Exception) {
            // Any other failure is only logged, and the caller gets null, the same as on success.
            warn("Failed to open barcode scanner", e)
        }
        return null
    }

    private fun toPermission(action: BarcodeAction): Permission? {
        return when (action) {
            BarcodeAction.BARCODE -> Permission.BARCODE
        }
    }
}
