package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Confirmation dialogs of the settings screen that clear logs, backups, workflows and
// configuration, and offline map areas. Confirming sends the matching event and closes
// the dialog; dismissing only closes it.
@Composable
fun ClearLogsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // The caller owns showDialogState and must set it to true to open the dialog; these dialogs
    // only ever set it to false. Confirming ignores any entered text and sends the fixed event.
    // Dismissing sends no event, so nothing is cleared.
    GenericDialog(
        Modifier.kmpTestTag("clearLogsDialog"),
        "",
        properties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_title),
            description = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_description),
            cancelText = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_cancel),
            confirmText = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_confirm),
        ),
        onEnterText = { _ ->
            onSettingsEvent(SettingsEvent.ClearLogs)
            showDialogState.value = false
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * Confirming sends SettingsEvent.ClearBackup. Its strings come from the same app-logs group as
 * ClearLogsDialog.
 */
@Composable
fun ClearBackupsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    GenericDialog(
        Modifier.kmpTestTag("clearBackupsDialog"),
        "",
        properties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_title),
            description = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_description),
            cancelText = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_cancel),
            confirmText = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_confirm),
        ),
        onEnterText = { _ ->
            onSettingsEvent(SettingsEvent.ClearBackup)
            showDialogState.value = false
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * Confirming sends the single ClearWorkflowsAndConfig event, which covers both workflows and
 * configuration.
 */
@Composable
fun ClearWorkflowsAndConfigDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    GenericDialog(
        Modifier.kmpTestTag("clearWorkflowsAndConfigDialog"),
        "",
        properties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_title),
            description = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_description),
            cancelText = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_cancel),
            confirmText = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_confirm),
        ),
        onEnterText = { _ ->
            onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfig)
            showDialogState.value = false
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * Confirming sends ClearOfflineMapAreas. Its strings come from the same offline-cache group as
 * ClearWorkflowsAndConfigDialog.
 */
@Composable
fun ClearOfflineMapAreasDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Each of the four dialogs has its own test tag. Keep the tags distinct so that a lookup by
    // tag can tell the dialogs apart.
    GenericDialog(
        Modifier.kmpTestTag("clearOfflineMapAreasDialog"),
        "",
        properties = GenericDialogProperties(
            title = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_title),
            description = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_description),
            cancelText = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_cancel),
            confirmText = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_confirm),
        ),
        onEnterText = { _ ->
            onSettingsEvent(SettingsEvent.ClearOfflineMapAreas)
            showDialogState.value = false
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}
