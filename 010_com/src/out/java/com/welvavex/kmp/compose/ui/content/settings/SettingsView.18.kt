package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun RowScope.SettingsHeaderSubItem(
    item: SettingsHeaderSubItem,
) {
    // weight needs the RowScope receiver and splits the row's width with any weighted siblings.
    Column(
        modifier = Modifier.weight(1f)
    ) {
        // The fixed 62dp height with bottom alignment keeps titles pinned 8dp above the bottom
        // edge, leaving 54dp for text, so headers line up along the bottom.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .padding(
                    start = 4.dp,
                    top = 0.dp,
                    end = 4.dp,
                    bottom = 8.dp
                ),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = item.title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3,
            )
        }
    }
}

/**
 * Confirm dispatches the pending event, if there is one, before clearing it; clearing first would
 * drop the event. Cancel clears it without dispatching. Both paths also hide the dialog, so a
 * later open starts with no stale event.
 */
@Composable
fun OpenFolderDialog(
    showDialogState: MutableState<Boolean>,
    openFolderDialogEvent: MutableState<SettingsEvent?>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) = GenericDialog(
    tag = "",
    properties = GenericDialogProperties(
        title = text(SharedRes.strings.settings_app_logs_dialog_open_folder_title),
        description = text(SharedRes.strings.settings_app_logs_dialog_open_folder_description),
        negativeButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_cancel),
        positiveButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_confirm),
    ),
    onPositiveClick = {
        openFolderDialogEvent.value?.let(onSettingsEvent)
        openFolderDialogEvent.value = null
        showDialogState.value = false
    },
    onNegativeClick = {
        openFolderDialogEvent.value = null
        showDialogState.value = false
    },
)
