/*
 * Builds the app-logs and backups settings screen as four button rows handed to SettingsSubView,
 * and shows at most one confirmation dialog on top of them. Each row's click either sends a
 * SettingsEvent straight away or raises one of three remembered dialog flags. The folder dialog
 * also gets the event it should act on, which the send actions store before showing it. The
 * dialogs receive their own flag state, so showing and hiding them runs through these shared
 * MutableState values.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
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

@Composable
fun BackupDataSettingsView(uiState: State<SettingsUiState>, windowSize: WindowSizeClass, onSettingsEvent: (SettingsEvent) -> Unit) {
    // Remembered so the flags outlive recomposition; each flag is passed as MutableState to its
    // dialog rather than as a plain Boolean.
    val showOpenFolderDialog = remember { mutableStateOf(false) }
    val showClearLogsDialog = remember { mutableStateOf(false) }
    val showClearBackupsDialog = remember { mutableStateOf(false) }
    // Null until a non-mobile send click stores either SendAppLogsOnlyEvent or
    // SendAppLogsWithBackupsEvent here, telling OpenFolderDialog which send is pending.
    val openFolderDialogEvent = remember { mutableStateOf<SettingsEvent?>(null) }

    val backupDataTitle = stringResource(SharedRes.strings.settings_app_logs_title)
    // Mobile clients send right away; other clients first pick a folder in a dialog.
    val onSendLogsOnlyAction = remember(uiState, onSettingsEvent) { {
        if (uiState.value.isMobileClient()) {
            onSettingsEvent(SettingsEvent.SendAppLogsOnlyEvent)
        } else {
            // The flag and the pending event are both written in the same click handler, so the
            // next recomposition sees both together.
            showOpenFolderDialog.value = true
            openFolderDialogEvent.value = SettingsEvent.SendAppLogsOnlyEvent
        }
    } }
    val onSendLogsWithBackupAction = remember(uiState, onSettingsEvent) { {
        if (uiState.value.isMobileClient()) {
            onSettingsEvent(SettingsEvent.SendAppLogsWithBackupsEvent)
        } else {
            showOpenFolderDialog.value = true
            openFolderDialogEvent.value = SettingsEvent.SendAppLogsWithBackupsEvent
        }
    } }
    // No keys needed: this lambda only touches remembered local state.
    val onClearAppLogsAction = remember { {
        showClearLogsDialog.value = true
    } }
    val onClearAppBackupsAction = remember { {
        showClearBackupsDialog.value = true
    } }
    // Rebuilt on every recomposition, because stringResource must be read in composition; ids 1 to
    // 4 keep each row distinct.
    val backupDataSubItems = listOf<SettingsSubItem>(
        SettingsButtonSubItem(
            settingsItemId = 1,
            title = stringResource(SharedRes.strings.settings_app_logs_send_log_only),
            description = stringResource(SharedRes.strings.settings_app_logs_send_log_only_description),
            onClick = onSendLogsOnlyAction,
            actionText = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
        ),
        SettingsButtonSubItem(
            settingsItemId = 2,
            title = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup),
            description = stringResource(SharedRes.strings.settings_app_logs_send_log_with_database_backup_description),
            onClick = onSendLogsWithBackupAction,
            actionText = stringResource(SharedRes.strings.settings_app_logs_send_data_action),
        ),
        SettingsButtonSubItem(
            settingsItemId = 3,
            title = stringResource(SharedRes.strings.settings_app_logs_clear_logs),
            description = stringResource(SharedRes.strings.settings_app_logs_clear_logs_description),
            onClick = onClearAppLogsAction,
            actionText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
        ),
        SettingsButtonSubItem(
            settingsItemId = 4,
            title = stringResource(SharedRes.strings.settings_app_logs_clear_backups),
            description = stringResource(SharedRes.strings.settings_app_logs_clear_backups_description),
            onClick = onClearAppBackupsAction,
            actionText = stringResource(SharedRes.strings.settings_app_logs_clear_data_action),
        )
    )
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsSubView(uiState = uiState, modifier = null, title = backupDataTitle, items = backupDataSubItems, onSettingsEvent = onSettingsEvent, windowSize = windowSize)

        // Only the first true flag renders. If both showOpenFolderDialog and
        // showClearBackupsDialog were true, only OpenFolderDialog would show until its flag is
        // cleared.
        when {
            showOpenFolderDialog.value -> OpenFolderDialog(showOpenFolderDialog, openFolderDialogEvent, onSettingsEvent)
            showClearLogsDialog.value -> ClearLogsDialog(showClearLogsDialog, onSettingsEvent)
            showClearBackupsDialog.value -> ClearBackupsDialog(showClearBackupsDialog, onSettingsEvent)
        }
    }
}
