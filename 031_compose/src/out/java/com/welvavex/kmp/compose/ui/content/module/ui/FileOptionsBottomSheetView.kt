/*
 * Builds a bottom-sheet menu of actions for one file and hands the chosen action to the caller.
 * FileOptionsBottomSheetView sizes and draws the sheet. getFileOptionMenuItem decides which
 * options appear, based on the file's download status and extension. Clicking a row turns that
 * row's id back into a FileAction and passes it to onFileOptionClick.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.model.File
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun FileOptionsBottomSheetView(
    file: File,
    onFileOptionClick: (action: FileAction) -> Unit,
    onOptionMenuCloseClick: () -> Unit,
) {
    // Any width class other than Compact is treated as the tablet layout.
    val windowSizeClass = calculateWindowSizeClass()
    val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

    // Fixed base height plus one 60dp row per menu option
    val height = 75.dp + 60.dp * getFileOptionMenuItem(file).size
    // The height comes from one call to getFileOptionMenuItem and the rows from a second call, so
    // both calls must return the same list. For example, an unsynced file gives 3 items (75 + 3 ×
    // 60 = 255dp) and a synced jpg gives 5 items (375dp).
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(color = ModusTheme.colors.surfaceContainerLowest)
    ) {
        // The hairline divider at the top is drawn only on compact widths.
        if (!isTablet) {
            HorizontalDivider(
                thickness = Dp.Hairline,
                color = ModusTheme.colors.modusDividerColor
            )
        }
        Column {
            // Each row's id comes from a FileAction id, and FileAction.from maps it back so the
            // callback receives the action rather than the raw id.
            getFileOptionMenuItem(file).forEach { item ->
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(data = item, onClick = {
                    onFileOptionClick.invoke(
                        FileAction.from(
                            id = item.id
                        )
                    )
                }, title =  item.title)
            }
        }
    }
}


/**
 * Marked composable because the titles are resolved with stringResource. Rename and description
 * always come first, and the remaining options depend on the sync status.
 */
@Composable
private fun getFileOptionMenuItem(file: File): List<SettingsItem> {
    val arrayList = arrayListOf<SettingsItem>()
    arrayList.addAll(listOf(SettingsItem(
        FileAction.RENAME_FILE.id,
        SharedRes.images.rename_file,
        stringResource(SharedRes.strings.file_options_rename)
    ), SettingsItem(
        FileAction.CHANGE_DESCRIPTION.id,
        SharedRes.images.file_description,
        stringResource(SharedRes.strings.description)
    )))
    // Only unsynced files offer offline download. A status that is neither UNSYNCED nor SYNCED
    // leaves just the two base options.
    if (file.downloaded == AttachmentSyncStatus.UNSYNCED) {
        arrayList.add(SettingsItem(
            FileAction.DOWNLOAD_FOR_OFFLINE_USE.id,
            SharedRes.images.download,
            stringResource(SharedRes.strings.make_document_available_offline)
        ))
    }
    if (file.downloaded == AttachmentSyncStatus.SYNCED) {
        // Mark-up is offered only for png, jpg or jpeg, compared case-insensitively, so "JPG"
        // qualifies but "gif" does not.
        if (file.extension.equals("png", ignoreCase = true) || file.extension.equals(
                "jpg",
                ignoreCase = true
            ) || file.extension.equals("jpeg", ignoreCase = true)
        ) {
            arrayList.add(SettingsItem(
                FileAction.MARK_UP.id,
                SharedRes.images.markup_file,
                stringResource(SharedRes.strings.markup)
            ))
        }
        // Every synced file gets the update-check and local-removal options, placed after any
        // mark-up entry.
        arrayList.addAll(listOf(SettingsItem(
            FileAction.CHECK_FOR_DOCUMENT_UPDATES.id,
            SharedRes.images.check_for_document_updates,
            stringResource(SharedRes.strings.check_for_document_updates)
        ), SettingsItem(
            FileAction.REMOVE_FILE_FROM_LOCAL_STORAGE.id,
            SharedRes.images.remove_from_offline_icon,
            stringResource(SharedRes.strings.remove_file_from_local_storage)
        )))
    }
    // The order of this list is the on-screen row order.
    return arrayList
}
