/*
 * Renders up to two permission dialogs for the documents screen, driven by flags in
 * DocumentsState, and picks each dialog's header and body text from the requested permission. The
 * first dialog asks for a permission. On allow it hides itself, then runs the selected file action
 * through the delegate in the given scope and publishes any non-null state that comes back. The
 * second dialog sends the user to the app settings, and both of its buttons clear both flags. No
 * state is changed in place here: every change goes through updateDocumentsState with a copy of
 * the current state.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.runtime.Composable
import com.welvavex.kmp.permissions.Permission
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PermissionsPrompts(
    documentsState: DocumentsState,
    documentsFileDelegate: DocumentsFileDelegate,
    scope: CoroutineScope,
    updateDocumentsState: (DocumentsState) -> Unit
) {
    // The two flags are checked separately, so if both are true, both dialogs are composed in the
    // same pass.
    if (documentsState.showPermissionRequestPrompt) {
        val permissionRequestHeader: String
        val permissionRequestBody: String

        // Only GALLERY, CAMERA and RECORD_AUDIO get text in this dialog. Any other type, BARCODE
        // included, falls to else and gets an empty header and body.
        when (documentsState.permissionRequestType) {
            Permission.GALLERY -> {
                permissionRequestHeader = text(SharedRes.strings.gallery_permission_header)
                permissionRequestBody = text(SharedRes.strings.gallery_permission_body)
            }
            Permission.CAMERA -> {
                permissionRequestHeader = text(SharedRes.strings.camera_permission_header)
                permissionRequestBody = text(SharedRes.strings.camera_permission_body)
            }
            Permission.RECORD_AUDIO -> {
                permissionRequestHeader = text(SharedRes.strings.mic_permission_header)
                permissionRequestBody = text(SharedRes.strings.mic_permission_body)
            }
            else -> {
                permissionRequestHeader = ""
                permissionRequestBody = ""
            }
        }

        // Dismissing clears both flags. Allowing hides only this prompt, first, so the dialog
        // closes at once while the upload action runs later in the launched coroutine.
        showPermissionDialog(
            promptHeader = permissionRequestHeader,
            promptBody = permissionRequestBody,
            onDismiss = {
                updateDocumentsState(
                    documentsState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
            },
            onAllow = {
                updateDocumentsState(documentsState.copy(showPermissionRequestPrompt = false))
                scope.launch {
                    // Receives the state with the request prompt hidden; a null result leaves the
                    // state set just above.
                    documentsFileDelegate.handleDocumentUploadAction(
                        documentsState.selectedFileAction,
                        documentsState.copy(showPermissionRequestPrompt = false)
                    )?.also { processedState ->
                        updateDocumentsState.invoke(processedState)
                    }
                }
            })
    }
    if (documentsState.showOpenSettingsPrompt) {
        val permissionRequestHeader: String
        val permissionRequestBody: String

        // Unlike the request dialog above, CAMERA and BARCODE share the camera texts here, so a
        // BARCODE request gets non-empty text in this dialog.
        when (documentsState.permissionRequestType) {
            Permission.GALLERY -> {
                permissionRequestHeader = text(SharedRes.strings.gallery_permission_required_header)
                permissionRequestBody = text(SharedRes.strings.gallery_permission_required_body)
            }
            Permission.CAMERA, Permission.BARCODE -> {
                permissionRequestHeader = text(SharedRes.strings.camera_permission_required_header)
                permissionRequestBody = text(SharedRes.strings.camera_permission_required_body)
            }
            Permission.RECORD_AUDIO -> {
                permissionRequestHeader = text(SharedRes.strings.mic_permission_required_header)
                permissionRequestBody = text(SharedRes.strings.mic_permission_required_body)
            }
            else -> {
                permissionRequestHeader = ""
                permissionRequestBody = ""
            }
        }

        // Opening settings clears both flags before it calls openAppSettings, so the dialog is
        // already hidden in state when the user leaves the app.
        showOpenSettingsDialog(
            promptHeader = permissionRequestHeader,
            promptBody = permissionRequestBody,
            onDismiss = {
                updateDocumentsState(
                    documentsState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
            },
            onOpenSettings = {
                updateDocumentsState(
                    documentsState.copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
                documentsFileDelegate.permissionsController.openAppSettings()
            }
        )
    }
}
