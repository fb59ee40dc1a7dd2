/*
 * Shows the camera permission dialogs for the barcode scanner, driven by two flags in
 * BarcodeState. The composable never changes state itself: every button builds a copy of the
 * current BarcodeState and passes it to updateBarcodeState. Confirming the request prompt hides it
 * and then asks barcodeDelegate, in a coroutine on scope, for a follow-up state. The settings
 * prompt hides both prompts and opens the app settings through the delegate's
 * permissionsController.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
    if (barcodeState.showPermissionRequestPrompt) {
        // Only Permission.BARCODE has localized text, so any other request type gets an empty
        // header and body.
        val headerText = when(barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_header)
            else -> ""
        }

        val bodyText = when(barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.barcode_scanner_permission_body)
            else -> ""
        }

        // Keying remember on barcodeState rebuilds the lambda whenever the state changes, so the
        // copy it makes starts from the current state and not an older snapshot.
        val onDismiss = remember(barcodeState, updateBarcodeState) {
            {
                updateBarcodeState(
                    barcodeState.copy(showPermissionRequestPrompt = false, showOpenSettingsPrompt = false)
                )
            }
        }

        val onConfirm = remember(barcodeState, updateBarcodeState, scope, barcodeDelegate) {
            {
                // Hiding the prompt before the launch makes it close at once, and the delegate
                // gets that same snapshot.
                val hiddenPromptState = barcodeState.copy(showPermissionRequestPrompt = false)
                updateBarcodeState(hiddenPromptState)
                scope.launch {
                    // The delegate gets the captured state with the prompt already hidden. Its result
                    // replaces the state only when non-null; a null leaves the prompt hidden.
                    barcodeDelegate.handleBarcodeEvent(hiddenPromptState)?.let { updatedState ->
                        updateBarcodeState(updatedState)
                    }
                }
                // Makes the lambda return Unit instead of the Job that launch returns.
                Unit
            }
        }

        showPermissionDialog(
            headerText = headerText,
            bodyText = bodyText,
            onDismiss = onDismiss,
            onConfirm = onConfirm
        )
    }

    // This check is separate from the one above, so if both flags are true, both dialogs are
    // composed.
    if (barcodeState.showOpenSettingsPrompt) {
        val headerText = when(barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_required_header)
            else -> ""
        }

        val bodyText = when(barcodeState.permissionRequestType) {
            Permission.BARCODE -> text(SharedRes.strings.camera_permission_required_body)
            else -> ""
        }

        // Dismissing clears both flags, not just the settings flag.
        val onDismiss = remember(barcodeState, updateBarcodeState) {
            {
                updateBarcodeState(
                    barcodeState.copy(showPermissionRequestPrompt = false, showOpenSettingsPrompt = false)
                )
            }
        }

        val onOpenSettings = remember(barcodeState, updateBarcodeState, barcodeDelegate) {
            {
                // The state is cleared first, and then the settings are opened synchronously on
                // the click, not inside scope.
                updateBarcodeState(
                    barcodeState.copy(showPermissionRequestPrompt = false, showOpenSettingsPrompt = false)
                )
                barcodeDelegate.permissionsController.openAppSettings()
            }
        }

        showOpenSettingsDialog(
            headerText = headerText,
            bodyText = bodyText,
            onDismiss = onDismiss,
            onOpenSettings = onOpenSettings
        )
    }
}
