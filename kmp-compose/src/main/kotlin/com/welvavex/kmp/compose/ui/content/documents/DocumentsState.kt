/*
 * Gathers into one immutable value the documents screen's folder and file lists, search text and
 * current folder, along with the flags and selections that drive its permission prompts, dialogs
 * and bottom sheet.
 */
package com.welvavex.kmp.compose.ui.content.documents

import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.permissions.Permission

/**
 * Every field has a default, so DocumentsState() is an empty starting state: no folders or files,
 * not the root folder, blank search, uploads off, all prompts hidden, camera as the add action,
 * and single selection when opening a file. As a data class, it changes through copy, which keeps
 * every field that is not named.
 */
data class DocumentsState(
    val folders: List<Folder> = listOf(),
    val files: List<File> = listOf(),
    val isRootFolder: Boolean = false,
    val currentFolderName: String? = null,
    val currentFolderId: String? = null,
    val documentsSearch: String = "",
    val canUpload: Boolean = false,
    val showIdentifyLayersBottomSheet: Boolean = false,
    val projectName: String = "",
    val unsupportedFile: File? = null,
    val selectedFile: File? = null,
    val snackbarState: SnackbarState? = null,
    val showPermissionRequestPrompt: Boolean = false,
    val permissionRequestType: Permission = Permission.GALLERY,
    val showOpenSettingsPrompt: Boolean = false,
    val showLockedFolderTappedDialog: Boolean = false,
    val selectedFileAction: DocumentAddAction = DocumentAddAction.CAMERA,
    val documentActionTarget: DocumentActionTarget? = null,
    val selectedFileDocumentColumnName: String? = null,
    val selectedCommentId: Long? = null,
    val documentTreeMode: DocumentsView.DocumentTreeMode = DocumentsView.DocumentTreeMode.OPEN_FILE,
    val documentSelectionMode: GallerySelectionMode = GallerySelectionMode.SINGLE,
)
