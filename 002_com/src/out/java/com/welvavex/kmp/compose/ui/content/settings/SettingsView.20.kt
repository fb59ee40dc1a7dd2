/*
 * Composables for a settings screen: a header cell that shows a title, and a confirm-or-cancel
 * dialog about opening the app-logs folder. The dialog does not own its state; the caller holds
 * the visibility flag and a pending event in MutableState objects, and the dialog only reads and
 * resets them. On confirm, any pending event goes to the callback; if none is pending, confirm
 * just closes the dialog.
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
 * Declared on RowScope so that it can use weight, which only a Row's children may use.
 */
@Composable
fun RowScope.SettingsHeaderSubItem(item: SettingsHeaderSubItem) {
    // weight(1f) gives this cell an equal share of the row's width with any other weighted
    // sibling.
    Column(
        modifier = Modifier
            .weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A fixed 62dp height with bottom alignment puts the title on the row's bottom edge, above
        // 8dp of padding, so titles in neighbouring header cells line up at the bottom.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .padding(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = item.title,
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )
        }
    }
}

@Composable
fun OpenFolderDialog(
    showDialogState: MutableState<Boolean>,
    openFolderDialogEvent: MutableState<SettingsEvent?>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Confirm passes the pending event on before clearing it; clearing it first would send
    // nothing. Dismiss clears the event without sending it, and both buttons hide the dialog.
    GenericDialog(
        value = "",
        dialogProperties =
            GenericDialogProperties(
                title = text(SharedRes.strings.settings_app_logs_dialog_open_folder_title),
                message = text(SharedRes.strings.settings_app_logs_dialog_open_folder_description),
                negativeButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_cancel),
                positiveButtonText = text(SharedRes.strings.settings_app_logs_dialog_open_folder_confirm)
            ),
        onConfirmButton = {
            openFolderDialogEvent.value?.let(onSettingsEvent)
            openFolderDialogEvent.value = null
            showDialogState.value = false
        },
        onDismissButton = {
            openFolderDialogEvent.value = null
            showDialogState.value = false
        }
    )
}
