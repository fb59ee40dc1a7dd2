/*
 * Shows the camera permission dialogs for barcode scanning, driven only by the flags in the given
 * BarcodeState. Dialog actions never change state in place; each one passes a copied state to
 * updateBarcodeState, so the caller owns and stores it. Allowing hides the prompt first, then runs
 * the delegate's handleBarcodeEvent in the given scope and applies any state it returns. The
 * settings dialog clears both flags and then opens the app settings through the delegate's
 * permissionsController.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.documents.showOpenSettingsDialog
import com.welvavex.kmp.compose.ui.content.documents.showPermissionDialog
import com.welvavex.kmp.permissions.Permission
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BarcodePermissionsPrompts(
    barcodeState: BarcodeState,
    barcodeDelegate: BarcodeDelegate,
    scope: CoroutineScope,
    updateBarcodeState: (BarcodeState) -> Unit
) {
    // The two flags are checked separately, so if both are true both dialogs are composed.
    if (barcodeState.showPermissionRequestPrompt) {
        // Only Permission.BARCODE has text here; any other type, including the default GALLERY,
        // gives an empty header and body.
        val headerText = when (barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_header)
            else -> ""
        }
        val bodyText = when (barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.barcode_scanner_permission_body)
            else -> ""
        }

        showPermissionDialog(
            promptHeader = headerText,
            promptBody = bodyText,
            onDismiss = {
                updateBarcodeState(
                    barcodeState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
            },
            onAllow = {
                val hiddenPromptState = barcodeState.copy(
                    showPermissionRequestPrompt = false
                )
                updateBarcodeState(hiddenPromptState)
                scope.launch {
                    // Passes the state with the prompt already hidden, so a returned state does
                    // not show it again.
                    val updatedState = barcodeDelegate.handleBarcodeEvent(hiddenPromptState)
                    // A null result keeps the hidden-prompt state that was already pushed.
                    updatedState?.let { updateBarcodeState(it) }
                }
            }
        )
    }

    // Shown when the user must grant the permission from the system settings instead of an in-app
    // request.
    if (barcodeState.showOpenSettingsPrompt) {
        val headerText = when (barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_required_header)
            else -> ""
        }
        val bodyText = when (barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_required_body)
            else -> ""
        }

        // Both actions clear both flags, so neither dialog stays open afterward.
        showOpenSettingsDialog(
            promptHeader = headerText,
            promptBody = bodyText,
            onDismiss = {
                updateBarcodeState(
                    barcodeState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )

                )
            },
            onOpenSettings = {
                updateBarcodeState(
                    barcodeState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
                barcodeDelegate.permissionsController.openAppSettings()
            }
        )
    }
}
