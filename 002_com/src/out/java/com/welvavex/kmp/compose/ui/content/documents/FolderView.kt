/*
 * Renders a document browser folder's contents in Compose from a DocumentsState: a list of folders
 * followed by files, an empty-folder placeholder, or an unsupported-file notice. FolderView picks
 * which of these to show, and FolderItem and FileItem draw the rows. Each row's trailing control
 * depends on DocumentTreeMode (OPEN_FILE, SELECT_FILE or SELECT_FOLDER). User actions go out
 * through the callbacks FolderView receives, and nothing here changes the state. Each file row
 * loads its thumbnail off the main thread, and private helpers format byte sizes and map
 * extensions to icons.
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.DOWNLOADING
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.QUEUED_FOR_DOWNLOAD
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.QUEUED_FOR_UPLOAD
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.SYNCED
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.UNSYNCED
import com.welvavex.data.repository.attachments.AttachmentSyncStatus.UPLOADING
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView.DocumentTreeMode
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the folders, files, search text, upload permission and unsupported file from state on
 * every recomposition. It then decides between the empty view, the unsupported-file view and the
 * scrolling list, and wires each row's tap to the matching callback.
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
    val uploadPermitted = state.canUpload
    val unsupportedFile = state.unsupportedFile

    // Folder names are compared lowercased, so "alpha", "Beta" and "gamma" sort in that order. The
    // list is made mutable only so self-parented folders can be removed from the sorted copy.
    val sortedFolders = folders.sortedBy { it.name.lowercase() }.toMutableList()
    // Drop folders that reference themselves as their parent
    sortedFolders.removeAll { it.parentFolderId == it.id }

    val scrollState = rememberLazyListState()

    // The empty check runs after filtering, so a state whose only folders are self-parented, and
    // which has no files, still shows the empty placeholder.
    if (sortedFolders.isEmpty() && files.isEmpty()) {
        EmptyFolderView(
            isSearching,
            uploadPermitted,
            state.documentTreeMode,
        )
    } else {
        // An unsupported file replaces the whole list, but only when there is something to list;
        // an empty folder shows the empty view even if unsupportedFile is set.
        if (unsupportedFile != null) {
            FileNotSupportedView(unsupportedFile)
        } else {
            LazyListScrollable(
                modifier = Modifier.fillMaxHeight().background(
                    color = ModusTheme.colors.background
                ),
                scrollState,
                contentPadding = PaddingValues(
                    start = 14.dp,
                    top = 14.dp,
                    end = 14.dp,
                    bottom = 82.dp
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // All folders come first, then all files, in the same lazy list; folder indices
                // run over the sorted copy, file indices over state.files.
                items(sortedFolders.size) { index ->
                    sortedFolders.apply {
                        // The folder is reported from a click handler, once per tap on its item.
                        Box(Modifier.clickable { onFolderOpened(get(index)) }) {
                            FolderItem(
                                get(index),
                                documentMode = state.documentTreeMode,
                                onFolderSelected
                            )
                        }
                    }
                }

                // Files keep the order they have in state and are not sorted here. A tap anywhere
                // on the row reports onFileSelected, while the options button inside FileItem
                // reports onFileOptionsSelected for the same file.
                items(files.size) { index ->
                    Box(Modifier.clickable { onFileSelected(files[index]) }) {
                        FileItem(
                            files[index],
                            state,
                            onFileOptionsSelected = {
                                onFileOptionsSelected(files[index])
                            })
                    }
                }
            }
        }
    }
}

@Composable
private fun FileItem(
    file: File,
    documentsState: DocumentsState,
    onFileOptionsSelected: () -> Unit,
) {
    // Row height stays between 62 and 92 dp. In SELECT_FOLDER mode files are drawn on the
    // background color at half alpha instead of the surface color.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 62.dp, max = 92.dp).padding(
            horizontal = 14.dp,
            vertical = 0.dp
        )
            .background(
                color =
                if (documentsState.documentTreeMode == DocumentTreeMode.SELECT_FOLDER) {
                    ModusTheme.colors.background.copy(alpha = 0.5f)
                } else {
                    ModusTheme.colors.surface
                }
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Holds the thumbnail for this row; it stays null until the effect finishes, so the
        // extension icon is shown first.
        var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
        // Keyed on file, so the thumbnail load restarts whenever the row is given a different
        // file. The work runs on Dispatchers.IO, and only image or video extensions call
        // loadThumbnail; any other type yields null.
        LaunchedEffect(file) {
            imageBitmap =
                withContext(Dispatchers.IO) {
                    if (isFileAnImage(file) || isFileAVideo(file)) {
                        loadThumbnail(file)
                    } else {
                        null
                    }
                }
        }

        // A null result, whether from a non-media file or from loadThumbnail itself, falls back to
        // the icon chosen by imageResourceFromExtension.
        if (imageBitmap != null) {
            androidx.compose.foundation.Image(
                modifier = Modifier.size(40.dp),
                bitmap = imageBitmap!!,
                contentDescription = null
            )
        } else {
            Image(
                modifier = Modifier.size(40.dp),
                painter = painterResource(imageResourceFromExtension(file.extension)),
                contentDescription = null
            )
        }

        Column(
            Modifier.padding(
                start = 12.dp,
                end = 12.dp
            ).weight(1f)
        ) {
            Text(
                text = file.name,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Shows size and type on one line, e.g. a 1536-byte pdf reads "1.50 KB • PDF"; the
                // weight lets the offline tag keep its space while this text is ellipsized.
                Text(
                    text = "${formatSize(file.size)} \u2022 ${file.extension.uppercase()}",
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )

                // The offline tag appears for the SYNCED, QUEUED_FOR_UPLOAD and UPLOADING statuses
                // only.
                if (file.downloaded == SYNCED || file.downloaded == QUEUED_FOR_UPLOAD || file.downloaded == UPLOADING ) {
                    OfflineTag()
                }
            }
        }

        // In OPEN_FILE mode the status checks below test disjoint values, so at most one trailing
        // control is drawn. QUEUED_FOR_UPLOAD shows an icon, DOWNLOADING or UPLOADING a spinner,
        // QUEUED_FOR_DOWNLOAD a text label, and UNSYNCED or SYNCED the options button.
        when (documentsState.documentTreeMode) {
            DocumentTreeMode.OPEN_FILE -> {
                if (file.downloaded == QUEUED_FOR_UPLOAD) {
                    Icon(
                        painter = painterResource(SharedRes.images.queued_for_upload),
                        contentDescription = null,
                        tint = errorIndicatorColor
                    )
                }

                if (file.downloaded == DOWNLOADING || file.downloaded == UPLOADING) {
                    CircularProgressIndicator(
                        Modifier.size(40.dp)
                    )
                }

                if (file.downloaded == QUEUED_FOR_DOWNLOAD) {
                    Text(
                        text = "queued",
                        color = ModusTheme.colors.onSurface
                    )
                }

                if (file.downloaded == UNSYNCED || file.downloaded == SYNCED) {
                    IconButton(onClick = onFileOptionsSelected) {
                        Icon(
                            painter = painterResource(SharedRes.images.ic_action_more),
                            contentDescription = null,
                            tint = ModusTheme.colors.onSurface
                        )
                    }
                }
            }

            // The radio button has no click handler, so a tap reaches the row's clickable and goes
            // through onFileSelected. Selection is matched by id, and a null selectedFile leaves
            // every file unselected.
            DocumentTreeMode.SELECT_FILE -> {
                RadioButton(
                    selected = file.id == documentsState.selectedFile?.id,
                    onClick = null
                )
            }

            // When choosing a folder, file rows show no trailing control.
            DocumentTreeMode.SELECT_FOLDER -> {

            }
        }
    }
}

/**
 * Draws one folder row at a fixed 62 dp height with 14 dp padding on all sides. Opening the folder
 * is handled by the clickable box around this row in FolderView.
 */
@Composable
private fun FolderItem(
    folder: Folder,
    documentMode: DocumentTreeMode,
    onFolderSelected: (Folder) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().height(62.dp)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(SharedRes.images.folder),
                tint = ModusTheme.colors.surfaceTint,
                modifier = Modifier.size(24.dp),
                contentDescription = ""
            )

            Spacer(Modifier.width(12.dp))

            Text(
                text = folder.name,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }

        // The select button exists only in SELECT_FOLDER mode. Its click reports onFolderSelected,
        // separately from the row tap that opens the folder.
        if (documentMode == DocumentTreeMode.SELECT_FOLDER) {
            ModusButton(
                text = stringResource(SharedRes.strings.select_folder),
                modifier = Modifier.height(32.dp),
                style = ButtonStyle.SECONDARY,
                onClick = remember(folder, onFolderSelected) {
                    {
                        onFolderSelected(folder)
                    }
                }
            )
        }
    }
}

/**
 * Fills the screen with a centered picture and message for a folder with no rows.
 */
@Composable
private fun EmptyFolderView(
    isSearching: Boolean,
    hasUploadPermission: Boolean,
    documentMode: DocumentTreeMode
) {
    Column(
        Modifier.fillMaxSize().background(color = ModusTheme.colors.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(
                when {
                    // Searching takes priority, so the search placeholder image is shown even in
                    // dark theme.
                    isSearching -> SharedRes.images.empty_placeholder
                    isSystemInDarkTheme() -> SharedRes.images.empty_folder_dark_mode
                    else -> SharedRes.images.empty_folder_image
                }
            ),
            contentDescription = null
        )

        // Picks the message in order. Searching gives the search-empty text. Upload permission
        // outside SELECT_FILE mode gives the plain empty-folder text. Every other case gives the
        // no-permission text, and that includes SELECT_FILE mode with permission.
        val text =
            when {
                isSearching -> {
                    SharedRes.strings.search_empty_app_list_placeholder_text.text()
                }

                (hasUploadPermission && documentMode != DocumentTreeMode.SELECT_FILE) -> {
                    SharedRes.strings.empty_folder_placeholder.text()
                }

                else -> {
                    SharedRes.strings.empty_folder_placeholder_no_permission.text()
                }
            }
        // Uses the Material 2 Text with the theme's body2 style, recolored to onSurface.
        androidx.compose.material.Text(
            text = text,
            modifier =
            Modifier.width(width = 300.dp)
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body2.copy(
                color = ModusTheme.colors.onSurface
            )
        )
    }
}

/**
 * Full-screen notice for a file that cannot be shown, with artwork that follows the system theme.
 */
@Composable
private fun FileNotSupportedView(file: File) {
    Column(
        Modifier.fillMaxSize().background(color = ModusTheme.colors.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter =
            painterResource(
                if (isSystemInDarkTheme()) {
                    SharedRes.images.file_not_supported_dark
                } else {
                    SharedRes.images.file_not_supported_light
                }
            ),
            contentDescription = null
        )

        // The file's extension is passed as the format argument of the localized message.
        val text = SharedRes.strings.file_not_supported.text(file.extension)

        androidx.compose.material.Text(
            text = text,
            modifier =
            Modifier.width(width = 300.dp)
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body2.copy(
                color = ModusTheme.colors.onSurface
            )
        )
    }
}

/**
 * Public so other screens can reuse it; it draws a small check icon followed by the localized
 * offline label.
 */
@Composable
fun OfflineTag() {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(SharedRes.images.offline_check_icon),
            tint = ModusTheme.colors.onSurface,
            modifier = Modifier.size(width = 14.dp, height = 16.dp),
            contentDescription = null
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
 * Converts a byte count to a two-decimal string, dividing by 1024 until the value drops below 1024
 * or the unit reaches GB.
 */
private fun formatSize(sizeBytes: Long): String {
    // Zero and negative sizes both give "0 B" without entering the loop.
    if (sizeBytes <= 0) return "0 B"

    val units = listOf("B", "KB", "MB", "GB")
    var size = sizeBytes.toDouble()
    var unitIndex = 0

    // Stopping at the last unit means huge values stay in GB, e.g. 2 TiB prints as "2048.00 GB".
    while (size >= 1024 && unitIndex < units.size - 1) {
        size /= 1024
        unitIndex++
    }

    // Digits are truncated, not rounded. For example, 1.999 gives (199 % 100) = 99, so "1.99",
    // while 1.05 keeps its leading zero as "05" through padStart.
    val decimalPart = ((size * 100).toInt() % 100)
        .toString().padStart(2, '0')

    // Below 1024 bytes the unit stays B, so 500 bytes reads "500.00 B".
    return "${size.toInt()}.$decimalPart ${units[unitIndex]}"
}

/**
 * Matches the extension exactly as given against lowercase strings; anything not listed gets the
 * unsupported icon.
 */
private fun imageResourceFromExtension(extension: String): ImageResource =
    when (extension) {
        "bmp", "bmpf", "gif", "jpg", "jpeg", "png", "tif", "tiff", "xbm" -> SharedRes.images.file_image_icon
        "cur" -> SharedRes.images.file_cur_icon
        "doc", "docx" -> SharedRes.images.file_document_icon
        "ico" -> SharedRes.images.file_ico_icon
        "mp3", "wav" -> SharedRes.images.file_audio_icon
        "mp4", "webm" -> SharedRes.images.file_video_icon
        "pdf" -> SharedRes.images.file_pdf_icon
        "ppt", "pptx" -> SharedRes.images.file
        "xls", "xlsx" -> SharedRes.images.file_spreadsheet_icon
        "zip" -> SharedRes.images.file_zip_icon
        else -> SharedRes.images.file_unsupported_icon
    }

/**
 * Compares the extension exactly as stored. tif, tiff and xbm get the image icon but are not sent
 * to loadThumbnail because they are not in this list.
 */
private fun isFileAnImage(file: File): Boolean {
    val imageExtensions = listOf("jpg", "jpeg", "png", "bmp", "bmpf", "gif")
    return imageExtensions.contains(file.extension)
}

/**
 * Lowercases the extension first, so "MP4" and "mp4" both count as video.
 */
private fun isFileAVideo(file: File): Boolean {
    val videoExtensions = listOf("mp4", "webm")
    return videoExtensions.contains(file.extension.lowercase())
}
