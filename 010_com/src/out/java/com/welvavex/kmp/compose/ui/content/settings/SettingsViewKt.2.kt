package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Backup data settings view: builds the log and backup rows and the dialog state,
// then draws the content inside a box, showing at most one dialog at a time.
@Composable
fun BackupDataSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Each flag is passed into its dialog as state, so the dialog can close itself by clearing the
    // flag.
    val showOpenFolderDialog = remember { mutableStateOf(false) }
    val showClearLogsDialog = remember { mutableStateOf(false) }
    val showClearBackupsDialog = remember { mutableStateOf(false) }
    // Null until a send row is clicked on a non-mobile client. It then holds either the logs-only
    // or the logs-with-backups event.
    val openFolderDialogEvent = remember { mutableStateOf<SettingsEvent?>(null) }
    val mainSubItemTitle = stringResource(SharedRes.strings.settings_app_logs_title)
    // Row ids 1 to 4 are distinct, and the list is rebuilt on every recomposition.
    val subItems = buildList<SettingsSubItem> {
        add(
            SettingsButtonSubItem(
                id = 1,
                title = stringResource(SharedRes.strings.settings_app_logs_send_log_only),
                description = stringResource(SharedRes.strings.settings_app_logs_send_log_only_description),
                onClick = remember(uiState, onSettingsEvent) {
                    {
                        // Mobile clients send the event at once. Other clients open the folder
                        // dialog and stash the event, so the dialog knows which send was chosen.
                        if (uiState.value.isMobileClient()) {
                            onSettingsEvent(SettingsEvent.SendAppLogsOnlyEvent)
                        } else {
                            showOpenFolderDialog.value = true
                            openFolderDialogEvent.value = SettingsEvent.SendAppLogsOnlyEvent
                        }
                    }
                },
                extraTitle = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
            )
        )

        add(
            SettingsButtonSubItem(
                id = 2,
                title = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup),
                description = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup_description),
                onClick = remember(uiState, onSettingsEvent) {
                    {
                        if (uiState.value.isMobileClient()) {
                            onSettingsEvent(SettingsEvent.SendAppLogsWithBackupsEvent)
                        } else {
                            showOpenFolderDialog.value = true
                            openFolderDialogEvent.value = SettingsEvent.SendAppLogsWithBackupsEvent
                        }
                    }
                },
                extraTitle = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
            )
        )

        add(
            SettingsButtonSubItem(
                id = 3,
                title = stringResource(SharedRes.strings.settings_app_logs_clear_logs),
                description = stringResource(SharedRes.strings.settings_app_logs_clear_logs_description),
                onClick = remember { { showClearLogsDialog.value = true } },
                extraTitle = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
            )
        )

        add(
            SettingsButtonSubItem(
                id = 4,
                title = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
                description = stringResource(SharedRes.strings.settings_app_logs_clear_backups_description),
                onClick = remember { { showClearBackupsDialog.value = true } },
                extraTitle = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
            )
        )
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsSubView(
            uiState = uiState,
            subItemTitle = null,
            mainSubItemTitle = mainSubItemTitle,
            subItems = subItems,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize,
        )

        // Only the first true flag is drawn, so the open-folder dialog wins over clear logs, which
        // wins over clear backups. If two flags are set together, the later dialog waits until the
        // earlier flag is cleared.
        when {
            showOpenFolderDialog.value -> {
                OpenFolderDialog(
                    showDialogState = showOpenFolderDialog,
                    event = openFolderDialogEvent,
                    onSettingsEvent = onSettingsEvent
                )
            }
            showClearLogsDialog.value -> {
                ClearLogsDialog(
                    showDialogState = showClearLogsDialog,
                    onSettingsEvent = onSettingsEvent
                )
            }
            showClearBackupsDialog.value -> {
                ClearBackupsDialog(
                    showDialogState = showClearBackupsDialog,
                    onSettingsEvent = onSettingsEvent
                )
            }
        }
    }
}
