/*
 * Decides which barcode state to return when a barcode action is raised. It maps the action to a
 * permission and checks that permission's current state. It then returns a copy flagged for a
 * rationale or for settings, or it requests the permission and opens the scanner. A null result
 * means there is no state to change: the action was unmapped, a step failed, or the scanner
 * opened.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import com.welvavex.kmp.compose.BarcodeScanner
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.warn

class BarcodeDelegate(val permissionsController: PermissionsController, val barcodeScanner: BarcodeScanner){

    suspend fun raiseBarcodeEvent(barcodeAction: BarcodeAction, barcodeState: BarcodeState) : BarcodeState? {
        return checkForPermissionForAction(barcodeAction, barcodeState)
    }

    private suspend fun checkForPermissionForAction(action: BarcodeAction, barcodeState: BarcodeState) : BarcodeState? {
        // Only BARCODE maps to a permission, so any other action returns null before any
        // permission check.
        val permission = action.toPermission() ?: return null
        // Each branch queries getPermissionState again until one matches. NotDetermined and Denied
        // both ask for a rationale, while DeniedAlways sets alwaysAsk instead.
        return when {
            permissionsController
                .getPermissionState(permission) == PermissionState.NotDetermined -> {
                barcodeState.copy(needsRationale = true, permission = permission)
            }

            permissionsController.getPermissionState(permission) == PermissionState.Denied -> {

                barcodeState.copy(needsRationale = true, permission = permission)
            }

            permissionsController.getPermissionState(permission) == PermissionState.DeniedAlways -> {
                barcodeState.copy(alwaysAsk = true, permission = permission)
            }

            else -> {
                // Any other state goes straight to requesting the permission and opening the
                // scanner.
                handleBarcodeEvent(barcodeState)
            }
        }
    }

    private fun BarcodeAction.toPermission(): Permission? {
        return when (this) {
            BarcodeAction.BARCODE -> Permission.BARCODE
            else -> null
        }
    }

    /**
     * This is public, so callers can bypass the state checks. providePermission must return
     * without throwing before the scanner is opened.
     */
    suspend fun handleBarcodeEvent(barcodeState: BarcodeState) : BarcodeState? {

        try {
            permissionsController.providePermission(Permission.BARCODE)
        }catch (e: DeniedAlwaysException){
            return barcodeState.copy(alwaysAsk = true, permission = Permission.BARCODE)
        }catch (e: Exception){
            warn("Failed to open barcode scanner", e)
            return null
        }

        try {
            barcodeScanner.openBarcodeScanner()
        }catch (e: DeniedAlwaysException){
            return barcodeState.copy(alwaysAsk = true, permission = Permission.BARCODE)
        }catch (e: Exception){
            warn("Failed to open barcode scanner", e)
            return null
        }

        // Reached only after the scanner opens, so there is no changed state to report.
        return null
    }

}
