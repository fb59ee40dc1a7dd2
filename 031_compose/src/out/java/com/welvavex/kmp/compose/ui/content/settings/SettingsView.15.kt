/*
 * Builds a backup settings screen with four rows: send logs only, send logs with a database
 * backup, clear logs, and clear backups. Remembered local flags record which confirmation dialog
 * is open; row clicks set them, and the Box below draws the chosen dialog over SettingsSubView.
 * Send rows on non-mobile clients also store the pending event, which is handed to the open folder
 * dialog. Clear rows only open their dialog and never call onSettingsEvent themselves.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Backup data settings screen: lays out the app log and backup actions
// and shows whichever dialog is open.
@Composable
fun BackupDataSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // These flags live in this composable, not in SettingsUiState; remember keeps them across
    // recompositions and the dialogs receive them as State.
    val showOpenFolderDialog = remember { mutableStateOf(false) }
    val showClearLogsDialog = remember { mutableStateOf(false) }
    val showClearBackupsDialog = remember { mutableStateOf(false) }
    // Null until a send row is clicked on a non-mobile client; it then holds whichever of the two
    // send events the open folder dialog should handle.
    val openFolderDialogEvent = remember { mutableStateOf<SettingsEvent?>(null) }

    val title = stringResource(SharedRes.strings.settings_app_logs_title)
    // The list is rebuilt on each recomposition, while the click lambdas are remembered; ids 1 to
    // 4 tell the rows apart.
    val items = listOf(
        SettingsButtonSubItem(
            1,
            stringResource(SharedRes.strings.settings_app_logs_send_log_only),
            stringResource(SharedRes.strings.settings_app_logs_send_log_only_description),
            onClick = remember(uiState, onSettingsEvent) {
                {
                    // Mobile clients send directly; others first confirm through the open folder dialog
                    if (uiState.value.isMobileClient) {
                        // The lambda reads uiState.value when clicked, so it sees the current
                        // isMobileClient even though it is only recreated when the uiState holder
                        // or callback changes.
                        onSettingsEvent(SettingsEvent.SendAppLogsOnlyEvent)
                    } else {
                        showOpenFolderDialog.value = true
                        // Both values are set in one click, so the dialog shown at the next
                        // recomposition already has the matching event.
                        openFolderDialogEvent.value = SettingsEvent.SendAppLogsOnlyEvent
                    }
                }
            },
            actionText = stringResource(SharedRes.strings.settings_app_logs_send_data_action)
        ),
        SettingsButtonSubItem(
            2,
            stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup),
            stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup_description),
            onClick = remember(uiState, onSettingsEvent) {
                {
                    if (uiState.value.isMobileClient) {
                        onSettingsEvent(SettingsEvent.SendAppLogsWithBackupsEvent)
                    } else {
                        showOpenFolderDialog.value = true
                        openFolderDialogEvent.value = SettingsEvent.SendAppLogsWithBackupsEvent
                    }
                }
            },
            actionText = stringResource(SharedRes.strings.settings_app_logs_send_data_action)
        ),
        SettingsButtonSubItem(
            3,
            stringResource(SharedRes.strings.settings_app_logs_clear_logs),
            stringResource(SharedRes.strings.settings_app_logs_clear_logs_description),
            onClick = remember {
                {
                    // The clear rows skip the mobile check and only touch local state, so their
                    // remember needs no keys.
                    showClearLogsDialog.value = true
                }
            },
            actionText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action)
        ),
        SettingsButtonSubItem(
            4,
            stringResource(SharedRes.strings.settings_app_logs_clear_backups),
            stringResource(SharedRes.strings.settings_app_logs_clear_backups_description),
            onClick = remember {
                {
                    showClearBackupsDialog.value = true
                }
            },
            actionText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action)
        )
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The dialogs come after SettingsSubView inside the Box, so they are drawn on top of it.
        SettingsSubView(uiState, null, title, items, onSettingsEvent, windowSize)
        // The else-if chain shows at most one dialog: if both the open folder and clear logs flags
        // were true, only the open folder dialog appears.
        if (showOpenFolderDialog.value) {
            OpenFolderDialog(showOpenFolderDialog, openFolderDialogEvent, onSettingsEvent)
        } else if (showClearLogsDialog.value) {
            ClearLogsDialog(showClearLogsDialog, onSettingsEvent)
        } else if (showClearBackupsDialog.value) {
            ClearBackupsDialog(showClearBackupsDialog, onSettingsEvent)
        }
    }
}
