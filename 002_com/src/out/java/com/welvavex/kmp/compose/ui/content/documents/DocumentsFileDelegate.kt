/*
 * Turns a document-add request into an updated DocumentsState. It checks the platform permission,
 * then opens the gallery, camera, video capture or file picker. raiseDocumentAddEvent first
 * records the action and target in a copy. For DOCUMENT it opens the file picker directly; for
 * other actions it reads the permission state. NotDetermined or Denied only flag the state,
 * DeniedAlways flags it as denied-always, and any other state goes on to the launch handlers. Each
 * handler requests the permission, then opens capture with a timestamped name. A null result from
 * any step means the recorded copy is returned unchanged.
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
        val modifiedDocumentState = documentsState.copy(
            action = action, documentActionTarget = documentActionTarget
        )

        return if (action == DocumentAddAction.DOCUMENT) {
            // DOCUMENT skips the permission check entirely; handleDocumentUploadAction returns
            // null for it, so the caller gets the copy with only action and target set.
            handleDocumentUploadAction(action, modifiedDocumentState) ?: modifiedDocumentState
        } else checkForPermissionForAction(action, modifiedDocumentState) ?: modifiedDocumentState
    }

    private suspend fun checkForPermissionForAction(
        action: DocumentAddAction,
        documentState: DocumentsState,
    ): DocumentsState? {
        // An action with no mapped permission returns null here, so raiseDocumentAddEvent falls
        // back to the copied state.
        val permission = action.toPermission() ?: return null
        val permissionState = permissionsController.getPermissionState(permission)

        return when (permissionState) {
            // These states only set the flag and permission on the state; providePermission is not
            // called on this path, so nothing is launched.
            PermissionState.NotDetermined, PermissionState.Denied -> documentState.copy(
                isPermissionDenied = true, permission = permission
            )

            PermissionState.DeniedAlways -> documentState.copy(
                permission = permission, isPermissionDeniedAlways = true
            )

            else -> handleDocumentUploadAction(action, documentState)
        }
    }



    /**
     * Returns null when a launch was started, when the action has no branch, or when an ordinary
     * exception was logged; a copied state is returned only after DeniedAlwaysException.
     */
    suspend fun handleDocumentUploadAction(
        action: DocumentAddAction,
        documentState: DocumentsState
    ): DocumentsState? {
        return when (action) {
            DocumentAddAction.CAMERA -> handleDocumentUploadCameraAction(documentState)
            DocumentAddAction.GALLERY -> handleDocumentUploadGalleryAction(documentState)
            DocumentAddAction.DOCUMENT -> {
                handleDocumentUploadFileAction(documentState)
                // The file picker gives no state back, so null tells the caller to keep its own
                // state.
                null
            }
            DocumentAddAction.VIDEO -> handleDocumentUploadVideoAction(documentState)
            else -> null
        }
    }

    private suspend fun handleDocumentUploadGalleryAction(documentState: DocumentsState): DocumentsState? {
        return try {
            // The permission request comes before the launch, so a DeniedAlwaysException thrown
            // here means the gallery is never opened.
            permissionsController.providePermission(Permission.GALLERY)

            val fileName = createImageName(CameraDocumentType.GALLERY)
            mediaCaptureManager.openGallery(fileName,
                documentState.documentActionTarget,
                documentState.documentSelectionMode
            )

            null
        } catch (e: DeniedAlwaysException) {
            documentState.copy(permission = Permission.GALLERY, isPermissionDeniedAlways = true)
        } catch (e: Exception) {
            info(e.toString())
            null
        }
    }

    private suspend fun handleDocumentUploadCameraAction(documentState: DocumentsState): DocumentsState? {
        return try {
            permissionsController.providePermission(Permission.CAMERA)

            val fileName = createImageName(CameraDocumentType.CAMERA)
            mediaCaptureManager.openCamera(fileName, documentState.documentActionTarget)

            null
        } catch (e: DeniedAlwaysException) {
            documentState.copy(permission = Permission.CAMERA, isPermissionDeniedAlways = true)
        } catch (e: Exception) {
            info(e.toString())
            null
        }
    }


    private suspend fun handleDocumentUploadVideoAction(documentState: DocumentsState): DocumentsState? {
        return try {
            // Video capture uses the CAMERA permission, the same mapping as toPermission.
            permissionsController.providePermission(Permission.CAMERA)

            val fileName = createImageName(CameraDocumentType.VIDEO)
            mediaCaptureManager.openVideoCapture(fileName, documentState.documentActionTarget)

            null
        } catch (e: DeniedAlwaysException) {
            documentState.copy(permission = Permission.CAMERA, isPermissionDeniedAlways = true)
        } catch (e: Exception) {
            info(e.toString())
            null
        }
    }

    private fun handleDocumentUploadFileAction(documentState: DocumentsState) {
        filePicker.openFilePicker(documentState.documentActionTarget)
    }

    /**
     * For example, at epoch second 1000, VIDEO gives "MOV_1000" while CAMERA and GALLERY give
     * "IMG_1000"; two calls within one second produce the same name.
     */
    private fun createImageName(type: CameraDocumentType) =
        (if (type == CameraDocumentType.VIDEO) "MOV_" else "IMG_") + Clock.System.now().epochSeconds


    private fun DocumentAddAction.toPermission() = when (this) {
        DocumentAddAction.CAMERA, DocumentAddAction.VIDEO -> Permission.CAMERA
        DocumentAddAction.GALLERY -> Permission.GALLERY
        DocumentAddAction.DOCUMENT -> Permission.STORAGE
        DocumentAddAction.VOICE_MEMO -> Permission.RECORD_AUDIO
        else -> null
    }

    /**
     * Reverse of toPermission, except that CAMERA maps back to CAMERA and never to VIDEO.
     */
    private fun Permission.toDocumentAddAction() = when (this) {
        Permission.CAMERA -> DocumentAddAction.CAMERA
        Permission.GALLERY -> DocumentAddAction.GALLERY
        Permission.RECORD_AUDIO -> DocumentAddAction.VOICE_MEMO
        Permission.STORAGE -> DocumentAddAction.DOCUMENT
        else -> null
    }
}
