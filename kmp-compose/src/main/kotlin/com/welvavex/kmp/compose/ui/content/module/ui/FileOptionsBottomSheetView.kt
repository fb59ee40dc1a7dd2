/*
 * Renders the file options panel: a header with a title and a close button, then one tappable row
 * per action for a single file. The action list comes from getFileOptionMenuItem, which decides
 * the rows from the file's download status and extension. That list is built twice per
 * composition, once to size the panel and once to draw the rows. A row tap is turned back into a
 * FileAction from the row's id and passed to onFileOptionClick; the close button calls
 * onOptionMenuCloseClick.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.model.File
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun FileOptionsBottomSheetView(
    file: File,
    onFileOptionClick: (FileAction) -> Unit,
    onOptionMenuCloseClick: () -> Unit
) {
    // Any width class other than Compact counts as a tablet; that removes the leading spacer and
    // the divider below.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // Worked height: an unsynced file gets 3 rows, so 75 + 180 = 255dp; a synced jpg gets 5 rows,
    // so 75 + 300 = 375dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Header height plus 60dp for each option row
            .height(75.dp + (getFileOptionMenuItem(file).size * 60).dp)
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // With SpaceBetween, this empty first child on phones places the title in the middle
            // and the close button at the end; on tablets the title starts at the left.
            if (!isTablet) {
                Spacer(modifier = Modifier)
            }
            Text(
                text = stringResource(SharedRes.strings.file_options_title),
                textAlign = TextAlign.Center,
                style = ModusTheme.typography.h5.copy(
                    color = ModusTheme.colors.onSurface,
                    fontWeight = FontWeight.Bold,
                )
            )
            IconButton(
                onClick = { onOptionMenuCloseClick() },
                modifier = Modifier
                    .size(16.dp),
                colors = IconButtonDefaults.iconButtonColors(contentColor = ModusTheme.colors.onSurface),
            ) {
                // The icon's content description reuses the sheet title string rather than a
                // separate close label.
                Icon(
                    painterResource(SharedRes.images.close),
                    modifier = Modifier.fillMaxWidth(),
                    contentDescription = stringResource(SharedRes.strings.file_options_title)
                )
            }
        }
        if (!isTablet) {
            Divider(
                thickness = Dp.Hairline,
                color = ModusTheme.colors.modusDividerColor
            )
        }
        Column {
            // Each row's id comes from a FileAction entry in getFileOptionMenuItem, so
            // FileAction.from maps the tap back to the same action.
            getFileOptionMenuItem(file).forEach { item ->
                SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                    item = item,
                    onClick = { onFileOptionClick(FileAction.from(item.id)) }
                )
            }
        }
    }
}

/**
 * Marked Composable because it reads localized labels with stringResource, so it can only be
 * called during composition. Rename and description always come first, in that order, and
 * conditional rows are appended after them.
 */
@Composable
private fun getFileOptionMenuItem(file: File): List<SettingsItem> {
    val list = mutableListOf<SettingsItem>()
    list.addAll(
        listOf(
            SettingsItem(
                FileAction.RENAME_FILE.id,
                SharedRes.images.rename_file,
                stringResource(SharedRes.strings.file_options_rename)
            ),
            SettingsItem(
                FileAction.CHANGE_DESCRIPTION.id,
                SharedRes.images.file_description,
                stringResource(SharedRes.strings.description)
            )
        )
    )

    // An unsynced file gets only the download row added; for any other status this row is not
    // offered.
    if (file.downloaded == AttachmentSyncStatus.UNSYNCED) {
        list.add(
            SettingsItem(
                FileAction.DOWNLOAD_FOR_OFFLINE_USE.id,
                SharedRes.images.download,
                stringResource(SharedRes.strings.make_document_available_offline)
            )
        )
    }

    // Synced files get markup (images only), then check-for-updates and remove-from-local-storage,
    // in that order.
    if (file.downloaded == AttachmentSyncStatus.SYNCED) {
        // The comparison ignores case, so "JPG" or "Jpeg" match, while "gif" or "heic" do not.
        if (file.extension.equals("png", true) || file.extension.equals(
                "jpg",
                true
            ) || file.extension.equals("jpeg", true)
        ) {
            list.add(
                SettingsItem(
                    FileAction.MARK_UP.id,
                    SharedRes.images.markup_file,
                    stringResource(SharedRes.strings.markup)
                )
            )
        }
        // Example: a synced "photo.PNG" yields rename, description, markup, check for updates,
        // remove: five rows.
        list.addAll(
            listOf(
                SettingsItem(
                    FileAction.CHECK_FOR_DOCUMENT_UPDATES.id,
                    SharedRes.images.check_for_document_updates,
                    stringResource(SharedRes.strings.check_for_document_updates)
                ),
                SettingsItem(
                    FileAction.REMOVE_FILE_FROM_LOCAL_STORAGE.id,
                    SharedRes.images.remove_from_offline_icon,
                    stringResource(SharedRes.strings.remove_file_from_local_storage)
                )
            )
        )
    }

    // The mutable list is returned as a read-only List.
    return list
}
