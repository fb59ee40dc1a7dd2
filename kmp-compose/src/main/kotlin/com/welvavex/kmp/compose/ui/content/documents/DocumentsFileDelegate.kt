/*
 * Turns a user's choice of how to add a document into an updated DocumentsState, checking platform
 * permissions before opening the camera, gallery, video capture or file picker.
 * raiseDocumentAddEvent records the action and target, then sends DOCUMENT straight to the file
 * picker and every other action through a permission check. A granted permission leads to the
 * per-action handlers, which call providePermission again and then launch the capture. Handlers
 * return a copy flagged for a prompt when access is blocked, and null otherwise, in which case the
 * caller keeps the state it already built.
 */
package com.welvavex.kmp.compose.ui.content.documents

import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.MediaCaptureManager
import com.welvavex.data.repository.util.PlatformFilePicker
import com.welvavex.kmp.permissions.DeniedAlwaysException
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionState
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.info
import kotlinx.datetime.Clock

/**
 * Delegate class to store the needed platform-specific instances
 * and handle all the logic related to user actions while uploading files
 */
class DocumentsFileDelegate(
    val permissionsController: PermissionsController,
    val filePicker: PlatformFilePicker,
    val mediaCaptureManager: MediaCaptureManager
) {

    suspend fun raiseDocumentAddEvent(
        action: DocumentAddAction,
        documentsState: DocumentsState,
        documentActionTarget: DocumentActionTarget? = null
    ): DocumentsState {
        var updated = documentsState.copy(
            selectedFileAction = action,
            documentActionTarget = documentActionTarget
        )
        // DOCUMENT skips the permission check, and handleDocumentUploadAction always returns null
        // for it, so the elvis keeps the copy holding the new action and target.
        updated = if (action == DocumentAddAction.DOCUMENT) {
            handleDocumentUploadAction(action, updated) ?: updated
        } else {
            checkForPermissionForAction(action, updated) ?: updated
        }
        return updated
    }

    private suspend fun checkForPermissionForAction(
        action: DocumentAddAction,
        documentState: DocumentsState
    ): DocumentsState? {
        // An action with no mapped permission stops here with null, so no handler runs and the
        // caller keeps its state.
        val permission = action.toPermission() ?: return null
        val state = permissionsController.getPermissionState(permission)
        return when (state) {
            // Nothing is requested in these two states; the copy only flags a request prompt and
            // records which permission it is for.
            PermissionState.NotDetermined, PermissionState.Denied -> documentState.copy(
                showPermissionRequestPrompt = true,
                permissionRequestType = permission
            )

            // DeniedAlways flags the settings prompt instead of the request prompt.
            PermissionState.DeniedAlways -> documentState.copy(
                permissionRequestType = permission,
                showOpenSettingsPrompt = true
            )

            else -> handleDocumentUploadAction(action, documentState)
        }
    }

    suspend fun handleDocumentUploadAction(
        action: DocumentAddAction,
        documentState: DocumentsState
    ): DocumentsState? = when (action) {
        DocumentAddAction.CAMERA -> handleDocumentUploadCameraAction(documentState)
        DocumentAddAction.GALLERY -> handleDocumentUploadGalleryAction(documentState)
        // The picker is opened and null is always returned, so callers keep the state they already
        // built.
        DocumentAddAction.DOCUMENT -> {
            handleDocumentUploadFileAction(documentState)
            null
        }

        DocumentAddAction.VIDEO -> {
            handleDocumentUploadVideoAction(documentState)
        }

        else -> null
    }

    /**
     * The handler runs in two phases: first secure GALLERY, then open the gallery. A
     * DeniedAlwaysException in either phase yields a settings-prompt copy. Any other exception is
     * logged and yields null, as does success, so the state only changes on DeniedAlways.
     */
    private suspend fun handleDocumentUploadGalleryAction(documentState: DocumentsState): DocumentsState? {
        try {
            permissionsController.providePermission(Permission.GALLERY)
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.GALLERY,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }

        try {
            val fileName = createImageName(CameraDocumentType.GALLERY)
            // Unlike the camera and video handlers, this call also passes the selection mode from
            // the state.
            mediaCaptureManager.openGallery(
                fileName,
                documentState.documentActionTarget,
                documentState.documentSelectionMode
            )
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.GALLERY,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }
        return null
    }

    /**
     * The handler follows the same two-phase pattern as the gallery handler, using CAMERA. Only a
     * DeniedAlwaysException produces a new state.
     */
    private suspend fun handleDocumentUploadCameraAction(documentState: DocumentsState): DocumentsState? {
        try {
            permissionsController.providePermission(Permission.CAMERA)
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.CAMERA,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }

        try {
            val fileName = createImageName(CameraDocumentType.CAMERA)
            mediaCaptureManager.openCamera(fileName, documentState.documentActionTarget)
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.CAMERA,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }
        return null
    }

    /**
     * Video capture is guarded by the CAMERA permission, matching the toPermission mapping. Its
     * outcomes are the same as for the camera handler.
     */
    private suspend fun handleDocumentUploadVideoAction(documentState: DocumentsState): DocumentsState? {
        try {
            permissionsController.providePermission(Permission.CAMERA)
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.CAMERA,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }
        try {
            val fileName = createImageName(CameraDocumentType.VIDEO)
            mediaCaptureManager.openVideoCapture(fileName, documentState.documentActionTarget)
        } catch (deniedAlways: DeniedAlwaysException) {
            return documentState.copy(
                permissionRequestType = Permission.CAMERA,
                showOpenSettingsPrompt = true
            )
        } catch (e: Exception) {
            info(e.toString())
            return null
        }
        return null
    }

    /**
     * No permission is requested before the picker opens. The caller ignores the picker's return
     * value.
     */
    private fun handleDocumentUploadFileAction(documentState: DocumentsState) =
        filePicker.openFilePicker(documentState.documentActionTarget)

    private fun createImageName(type: CameraDocumentType): String {
        // VIDEO gets "MOV_", while CAMERA and GALLERY get "IMG_". The name is the prefix followed
        // by the current epoch seconds, so two captures started within the same second receive the
        // same name.
        val prefix = if (type == CameraDocumentType.VIDEO) "MOV_" else "IMG_"
        return prefix + Clock.System.now().epochSeconds
    }

    /**
     * CAMERA and VIDEO share one permission. Any action not listed maps to null, which makes
     * checkForPermissionForAction return null.
     */
    private fun DocumentAddAction.toPermission(): Permission? =
        when (this) {
            DocumentAddAction.CAMERA, DocumentAddAction.VIDEO -> Permission.CAMERA
            DocumentAddAction.GALLERY -> Permission.GALLERY
            DocumentAddAction.DOCUMENT -> Permission.STORAGE
            DocumentAddAction.VOICE_MEMO -> Permission.RECORD_AUDIO
            else -> null
        }

    /**
     * This is not an exact inverse of toPermission: CAMERA always maps back to the CAMERA action,
     * never to VIDEO.
     */
    private fun Permission.toDocumentAddAction(): DocumentAddAction? = when (this) {
        Permission.CAMERA -> DocumentAddAction.CAMERA
        Permission.GALLERY -> DocumentAddAction.GALLERY
        Permission.RECORD_AUDIO -> DocumentAddAction.VOICE_MEMO
        Permission.STORAGE -> DocumentAddAction.DOCUMENT
        else -> null
    }
}
