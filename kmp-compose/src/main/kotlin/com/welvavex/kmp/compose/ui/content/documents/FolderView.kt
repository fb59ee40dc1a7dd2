/*
 * Renders one level of a document tree as a scrolling list of folders followed by files, or a
 * full-screen placeholder when there is nothing to list or the current file cannot be opened.
 * FolderView reads everything from a DocumentsState and reports taps through its callbacks;
 * FileItem and FolderItem draw the rows, and their trailing controls depend on the
 * DocumentTreeMode. FileItem loads a preview bitmap from the file's path on the IO dispatcher and
 * shows an icon chosen by extension until the bitmap loads, or when none can be loaded. formatSize
 * builds each file row's size label, and the two internal predicates test extensions on their own.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.loadImageBitmap
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Chooses one of three outcomes in a fixed order: the empty placeholder when nothing is left to
 * list, otherwise the unsupported-file view when state.unsupportedFile is set, otherwise the list.
 * Because emptiness is checked first, an unsupportedFile is not shown inside an empty folder.
 */
@Composable
fun FolderView(
    state: DocumentsState,
    onFolderOpened: (Folder) -> Unit,
    onFileSelected: (File) -> Unit,
    onFileOptionsSelected: (File) -> Unit,
    onFolderSelected: (Folder) -> Unit
) {
    val folders = state.folders
    val files = state.files
    val isSearching = state.documentsSearch.isNotEmpty()
    val canUpload = state.canUpload
    val unsupportedFile = state.unsupportedFile

    // Works on a new mutable copy, so sorting and filtering leave state.folders untouched; sorting
    // by the lowercased name makes the order case-insensitive, e.g. "beta", "Alpha" becomes
    // "Alpha", "beta".
    val certainFolders = folders.toMutableList()
    certainFolders.sortBy { it.name.lowercase() }
    // Drops any folder whose parentFolderId equals its own id, so such an entry is never listed as
    // its own child.
    certainFolders.removeAll { folder -> folder.parentFolderId == folder.id }

    val scrollState = rememberLazyListState()

    // Emptiness is judged after that filter, so a level holding only self-parented folders and no
    // files shows the empty placeholder.
    if (certainFolders.isEmpty() and files.isEmpty()) {
        EmptyFolderView(isSearching, canUpload, state.documentTreeMode)
    } else {
        if(unsupportedFile != null){
            FileNotSupportedView(unsupportedFile)
        } else {
            // The 82 dp bottom padding, larger than the 14 dp on the other sides, leaves extra
            // room below the last row.
            LazyListScrollable(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(ModusTheme.colors.background),
                state = scrollState,
                contentPadding = PaddingValues(14.dp, 14.dp, 14.dp, 82.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = {
                    items(certainFolders) { folder ->
                        Box(modifier = Modifier.clickable { onFolderOpened(folder) }) {
                            // A tap anywhere on the row opens the folder, while the select button
                            // that FolderItem adds in SELECT_FOLDER mode handles its own click and
                            // calls onFolderSelected instead.
                            FolderItem(
                                folder = folder,
                                documentMode = state.documentTreeMode,
                                onFolderSelected = onFolderSelected
                            )
                        }
                    }
                    items(files) { file ->
                        Box(modifier = Modifier.clickable { onFileSelected(file) }) {
                            // A row tap reports the file through onFileSelected; only the options
                            // button inside the row calls onFileOptionsSelected.
                            FileItem(
                                file = file,
                                documentsState = state,
                                onFileOptionsSelected = { onFileOptionsSelected(file) },
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * Draws one file row: a preview or type icon, the name, a size and type line with an optional
 * offline tag, and a trailing control chosen by the tree mode.
 */
@Composable
private fun FileItem(
    file: File,
    documentsState: DocumentsState,
    onFileOptionsSelected: () -> Unit
) {
    // The preview is remembered without a key, so it survives recomposition; the LaunchedEffect
    // below overwrites it whenever the file changes.
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(62.dp, 92.dp)
            .padding(horizontal = 14.dp, vertical = 0.dp)
            .background(
                if (documentsState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                    // In SELECT_FOLDER mode file rows are drawn on a half-transparent background,
                    // and the mode branch below gives them no trailing control.
                    ModusTheme.colors.background.copy(alpha = 0.5f)
                } else {
                    ModusTheme.colors.surface
                }
            )
    ) {
        // Restarts whenever file changes; a file with a null path yields null, which keeps the
        // extension icon in place.
        LaunchedEffect(file) {
            imageBitmap.value = withContext(Dispatchers.IO) {
                file.path?.let { loadImageBitmap(it) }
            }
        }
        // Until the load completes, or when it yields null, the extension-based icon is drawn at
        // the same 40 dp size.
        if (imageBitmap.value != null) {
            Image(bitmap = imageBitmap.value!!, contentDescription = null, Modifier.size(40.dp))
        } else {
            val icon = imageResourceFromExtension(file.extension)
            Image(painter = painterResource(icon), contentDescription = null, Modifier.size(40.dp))
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp)
                .weight(1f)
        ) {
            Text(
                text = file.name,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth()) {
                // For a 1536-byte file with extension "pdf" this reads "1.50 KB • PDF".
                Text(
                    text = "${formatSize(file.size)} • ${file.extension.uppercase()}",
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f))
                    // The tag appears for SYNCED, QUEUED_FOR_UPLOAD and UPLOADING, and not for
                    // UNSYNCED, QUEUED_FOR_DOWNLOAD or DOWNLOADING.
                    if (file.downloaded == AttachmentSyncStatus.SYNCED ||
                        file.downloaded == AttachmentSyncStatus.QUEUED_FOR_UPLOAD ||
                        file.downloaded == AttachmentSyncStatus.UPLOADING) {
                        OfflineTag()
                }
            }
        }
        when (documentsState.documentTreeMode) {
            DocumentsView.DocumentTreeMode.SELECT_FILE -> {
                // onClick is null, so the radio button leaves taps to the clickable row around it;
                // the file counts as selected when its id equals selectedFile's id, and no row is
                // selected when selectedFile is null.
                RadioButton(
                    selected = file.id == documentsState.selectedFile?.id,
                    onClick = null,
                )
            }
            // Each check tests a different status, so a file shows at most one of these
            // indicators; files that are queued or transferring get no options button.
            DocumentsView.DocumentTreeMode.OPEN_FILE -> {
                if(file.downloaded == AttachmentSyncStatus.QUEUED_FOR_UPLOAD){
                    Icon(
                        painter = painterResource(SharedRes.images.queued_for_upload),
                        tint = errorIndicatorColor,
                        contentDescription = null
                    )
                }
                if(file.downloaded == AttachmentSyncStatus.DOWNLOADING
                    || file.downloaded == AttachmentSyncStatus.UPLOADING){
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp)
                    )
                }

                if(file.downloaded == AttachmentSyncStatus.QUEUED_FOR_DOWNLOAD){
                    Text(
                        text = "queued",
                        color = ModusTheme.colors.onSurface
                    )
                }
                // The options menu is offered only for files that are UNSYNCED or SYNCED.
                if(file.downloaded == AttachmentSyncStatus.UNSYNCED
                    || file.downloaded == AttachmentSyncStatus.SYNCED) {
                    IconButton(
                        onClick = onFileOptionsSelected,
                        content = {
                            Icon(
                                imageVector = Icons.Default.MoreVert,
                                contentDescription = ""
                            )
                        }
                    )
                }
            }
            DocumentsView.DocumentTreeMode.SELECT_FOLDER -> { }
        }
    }
}

/**
 * Draws one folder row as an icon and a single-line name, adding a secondary "select folder"
 * button only in SELECT_FOLDER mode.
 */
@Composable
private fun FolderItem(folder: Folder, documentMode: DocumentsView.DocumentTreeMode, onFolderSelected: (Folder) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(
                painter = painterResource(SharedRes.images.folder),
                contentDescription = "",
                tint = ModusTheme.colors.surfaceTint,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = folder.name,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        if (documentMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
            val title = stringResource(SharedRes.strings.select_folder)
            // Keying the lambda on folder and onFolderSelected gives ModusButton the same click
            // handler across recompositions until either of them changes.
            val onFolderSelectedHoisted = remember(folder, onFolderSelected) {
                { onFolderSelected(folder) }
            }
            ModusButton(
                text = title,
                modifier = Modifier.height(32.dp),
                style = ButtonStyle.SECONDARY,
                onClick = onFolderSelectedHoisted
            )
        }
    }
}

/**
 * Shows a small check icon beside the localized offline label; FileItem places it at the end of
 * the size line.
 */
@Composable
fun OfflineTag() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        Icon(
            painter = painterResource(SharedRes.images.offline_check_icon),
            tint = ModusTheme.colors.onSurface,
            contentDescription = null,
            modifier = Modifier.size(14.dp, 16.dp)
        )
        Text(
            text = stringResource(SharedRes.strings.offline_tag),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body,
            modifier = Modifier.padding(start = 5.dp)
        )
    }
}


/**
 * Chooses the placeholder image and message from the search state, the system theme, the upload
 * permission and the tree mode.
 */
@Composable
private fun EmptyFolderView(isSearching: Boolean, canUpload: Boolean, documentMode: DocumentsView.DocumentTreeMode) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.background)
    ) {
        // An active search takes priority over the theme, so the search placeholder image is used
        // in both light and dark themes.
        val res = if (isSearching) {
            SharedRes.images.empty_placeholder
        } else if (isSystemInDarkTheme()) {
            SharedRes.images.empty_folder_dark_mode
        } else {
            SharedRes.images.empty_folder_image
        }
        Image(
            painter = painterResource(res),
            contentDescription = null
        )
        // The upload hint appears only when canUpload is true and the mode is not SELECT_FILE; in
        // SELECT_FILE mode the no-permission text is shown even when uploads are allowed.
        val message = if (isSearching) {
            SharedRes.strings.search_empty_app_list_placeholder_text.text()
        } else if(canUpload && documentMode != DocumentsView.DocumentTreeMode.SELECT_FILE){
            SharedRes.strings.empty_folder_placeholder.text()
        } else {
            SharedRes.strings.empty_folder_placeholder_no_permission.text()
        }
        androidx.compose.material.Text(
            text = message,
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
            modifier = Modifier
                .width(300.dp)
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Replaces the list with a themed image and a message that includes the file's extension.
 */
@Composable
private fun FileNotSupportedView(file: File) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.background)
    ) {
        val res = if (isSystemInDarkTheme()) {
            SharedRes.images.file_not_supported_dark
        } else {
            SharedRes.images.file_not_supported_light
        }
        Image(
            painter = painterResource(res),
            contentDescription = null
        )
        val message = SharedRes.strings.file_not_supported.text(file.extension)
        androidx.compose.material.Text(
            text = message,
            style = ModusTheme.typography.body2.copy(color = ModusTheme.colors.onSurface),
            modifier = Modifier
                .width(300.dp)
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Scales the byte count by 1024 up to GB and prints two truncated decimals, e.g. 1536 gives "1.50
 * KB", 500 gives "500.00 B", and 1,100,000 gives 1.049… MB, printed as "1.04 MB".
 */
private fun formatSize(sizeBytes: Long): String {
    // Zero and negative sizes both print as "0 B", which keeps the loop below from working on
    // negative values.
    if (sizeBytes <= 0L) return "0 B"

    val units = arrayOf("B", "KB", "MB", "GB")
    var size = sizeBytes.toDouble()
    var unitIndex = 0

    // The unitIndex bound stops scaling at GB, so sizes of 1024 GB or more stay in GB, e.g.
    // "5120.00 GB".
    while (size >= 1024 && unitIndex < units.size - 1) {
        size /= 1024
        unitIndex++
    }

    // Truncates rather than rounds, and padStart keeps a single digit in the hundredths place,
    // e.g. 1.05 gives "05" instead of "5".
    val decimalPart = ((size * 100).toInt() % 100).toString().padStart(2, '0')
    return "${size.toInt()}.$decimalPart ${units[unitIndex]}"
}

/**
 * Matches the extension exactly and case-sensitively, so "PNG" falls through to the unsupported
 * icon; pptx and ppt map to the generic file image.
 */
private fun imageResourceFromExtension(extension: String): ImageResource {
    return when (extension) {
        "png","jpeg","bmpf","jpg","bmp","gif","xbm", "tiff", "tif" -> SharedRes.images.file_image_icon
        "zip" -> SharedRes.images.file_zip_icon
        "pdf" -> SharedRes.images.file_pdf_icon
        "docx","doc" -> SharedRes.images.file_document_icon
        "xlsx","xls" -> SharedRes.images.file_spreadsheet_icon
        "cur" -> SharedRes.images.file_cur_icon
        "ico" -> SharedRes.images.file_ico_icon
        "mp4","webm" -> SharedRes.images.file_video_icon
        "wav", "mp3" -> SharedRes.images.file_audio_icon
        "pptx","ppt" -> SharedRes.images.file
        else -> SharedRes.images.file_unsupported_icon
    }
}

/**
 * The match is case-sensitive, unlike isFileAVideo, so an extension such as "JPG" returns false;
 * "tiff", "tif" and "xbm" get the image icon in imageResourceFromExtension but are not counted
 * here.
 */
internal fun isFileAnImage(file: File): Boolean {
    // List of common image extensions
    val imageExtensions = listOf("jpg", "jpeg", "png", "bmp","bmpf", "gif")

    // Check if the file extension matches any of the image extensions
    return imageExtensions.contains(file.extension)
}

/**
 * Lowercasing first means "MP4" and "WebM" both return true.
 */
internal fun isFileAVideo(file: File): Boolean {
    // List of common video extensions
    val videoExtensions = listOf("mp4", "webm")

    // Check if the lowercased file extension matches any of the video extensions
    return videoExtensions.contains(file.extension.lowercase())
}
