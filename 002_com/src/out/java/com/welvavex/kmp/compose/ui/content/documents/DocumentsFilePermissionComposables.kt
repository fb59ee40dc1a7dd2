/*
 * Shows up to two permission dialogs, driven by flags in DocumentsState: a prompt shown before a
 * permission is requested, and a prompt that sends the user to the app settings. Each dialog picks
 * its header and body text from permissionRequestType. Its callbacks report changes through
 * updateDocumentsState, using copies of the state captured when this composition ran. Confirming
 * the request prompt launches openPermissionRequest on the caller's scope. Confirming the settings
 * prompt opens app settings through the delegate's permissions controller.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.runtime.Composable
import com.welvavex.kmp.permissions.Permission
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PermissionsPrompts(
    documentsState: DocumentsState,
    documentsFileDelegate: DocumentsFileDelegate,
    scope: CoroutineScope,
    updateDocumentsState: (DocumentsState) -> Unit
) {
    with(documentsState) {
        // Both flags are checked separately, so both dialogs are shown in the same pass if both
        // are true.
        if (showPermissionRequestPrompt) {
            val (headerTxt, messageTxt) = when (permissionRequestType) {
                Permission.GALLERY -> {
                    Pair(text(SharedRes.strings.gallery_permission_header), text(SharedRes.strings.gallery_permission_body))
                }
                Permission.CAMERA -> {
                    Pair(text(SharedRes.strings.camera_permission_header), text(SharedRes.strings.camera_permission_body))
                }
                Permission.RECORD_AUDIO -> {
                    Pair(text(SharedRes.strings.mic_permission_header), text(SharedRes.strings.mic_permission_body))
                }
                else -> {
                    // Permission types not listed above, BARCODE among them, get empty header and
                    // body strings.
                    Pair("", "")
                }
            }
            // Dismissing clears both flags, so the settings prompt cannot appear next.
            val onDismiss = {
                updateDocumentsState(
                    copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
            }
            // The prompt flag is cleared before the coroutine starts, so the dialog closes without
            // waiting for the request.
            val onConfirm: () -> Unit = {
                updateDocumentsState(
                    copy(
                        showPermissionRequestPrompt = false
                    )
                )
                scope.launch {
                    // This receives documentsState as captured at composition, not the copy that
                    // was just passed to updateDocumentsState.
                    openPermissionRequest(
                        documentsFileDelegate,
                        documentsState,
                        updateDocumentsState
                    )
                }
            }
            showPermissionDialog(headerTxt, messageTxt, onDismiss, onConfirm)
        }

        if (showOpenSettingsPrompt) {
            val (headerTxt, messageTxt) = when (permissionRequestType) {
                Permission.GALLERY -> {
                    Pair(
                        text(SharedRes.strings.gallery_permission_required_header),
                        text(SharedRes.strings.gallery_permission_required_body)
                    )
                }
                // BARCODE shares the camera wording here.
                Permission.CAMERA, Permission.BARCODE -> {
                    Pair(
                        text(SharedRes.strings.camera_permission_required_header),
                        text(SharedRes.strings.camera_permission_required_body)
                    )
                }
                Permission.RECORD_AUDIO -> {
                    Pair(
                        text(SharedRes.strings.mic_permission_required_header),
                        text(SharedRes.strings.mic_permission_required_body)
                    )
                }
                else -> {
                    Pair("", "")
                }
            }
            // Dismissing here also hides the attachment options, unlike dismissing the request
            // prompt.
            val onDismiss: () -> Unit = {
                updateDocumentsState(
                    copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false,
                        showAttachmentOptions = false
                    )
                )
            }
            // Both flags are cleared before the settings screen opens, while showAttachmentOptions
            // keeps its value.
            val onConfirm: () -> Unit = {
                updateDocumentsState(
                    copy(
                        showPermissionRequestPrompt = false,
                        showOpenSettingsPrompt = false
                    )
                )
                documentsFileDelegate.permissionsController.openAppSettings()
            }
            showOpenSettingsDialog(headerTxt, messageTxt, onDismiss, onConfirm)
        }
    }
}
