/*
 * Provides two settings composables: a weighted header cell that shows a title at the bottom of a
 * fixed-height row, and a confirm/cancel dialog for opening a folder. The dialog reads a pending
 * event from shared mutable state. Confirming passes that event to the callback. Either button
 * then clears the event and hides the dialog by resetting the caller's visibility flag.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * As an extension on RowScope, weight(1f) splits the parent row's width evenly among sibling cells
 * of equal weight.
 */
@Composable
fun RowScope.SettingsHeaderSubItem(item: SettingsHeaderSubItem) {
    Column(
        modifier = Modifier
            .weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The fixed 62dp height with bottom alignment keeps titles of differing heights lined up
        // along a shared bottom edge, 8dp above the row's end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .padding(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = item.title,
                style = ModusTheme.typography.h3,
                color = ModusTheme.colors.onSurface,
            )
        }
    }
}

@Composable
fun OpenFolderDialog(
    showDialogState: MutableState<Boolean>,
    openFolderDialogEvent: MutableState<SettingsEvent?>,
    onSettingsEvent: (SettingsEvent?) -> Unit
) {
    val cancelText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_cancel)
    val confirmText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_confirm)
    val title = text(SharedRes.strings.settings_app_logs_dialog_open_folder_title)
    val description = text(SharedRes.strings.settings_app_logs_dialog_open_folder_description)
    // The dialog's result string is ignored by onConfirmButton, so the value passed here has no
    // effect on the outcome.
    GenericDialog(
        value = "",
        dialogProperties = GenericDialogProperties(
            title = title,
            message = description,
            negativeButtonText = cancelText,
            positiveButtonText = confirmText
        ),
        onConfirmButton = remember(openFolderDialogEvent, onSettingsEvent, showDialogState) {
            { _: String ->
                onSettingsEvent(openFolderDialogEvent.value)
                // The event is forwarded before it is cleared; swapping these lines would pass
                // null to onSettingsEvent.
                openFolderDialogEvent.value = null
                // Resetting the caller's flag is how this function closes the dialog; it keeps no
                // visibility state of its own.
                showDialogState.value = false
            }
        },
        onDismissButton = remember(openFolderDialogEvent, showDialogState) {
            {
                // Dismissing drops the pending event without calling onSettingsEvent, so
                // cancelling passes nothing on.
                openFolderDialogEvent.value = null
                showDialogState.value = false
            }
        }
    )
}
