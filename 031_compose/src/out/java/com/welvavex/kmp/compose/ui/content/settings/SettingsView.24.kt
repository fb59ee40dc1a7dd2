/*
 * Each composable here renders a GenericDialog with its own test tag and localized title,
 * description and button labels from SharedRes. A confirm tap forwards the caller's
 * onSettingsEvent callback, the shared showDialogState and GenericDialog's isConfirmed flag to a
 * matching clear helper. A dismiss tap only writes false to showDialogState and sends no event.
 * The caller owns showDialogState, so the same MutableState links these dialogs to whatever screen
 * shows them.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Confirmation dialogs that clear logs, backups, workflows with config, and offline map areas.
@Composable
fun ClearLogsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // The isConfirmed flag passes to clearLogsDialogLambda unchanged, so what a false value does
    // is decided in that helper and not here.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearLogsDialog"),
        icon = "",
        properties = GenericDialogProperties(
            title = SharedRes.strings.settings_app_logs_dialog_clear_logs_title.text(),
            description = SharedRes.strings.settings_app_logs_dialog_clear_logs_description.text(),
            textBtnDismiss = SharedRes.strings.settings_app_logs_dialog_clear_logs_cancel.text(),
            textBtnConfirm = SharedRes.strings.settings_app_logs_dialog_clear_logs_confirm.text()
        ),
        onTapConfirm = { isConfirmed ->
            clearLogsDialogLambda(onSettingsEvent, showDialogState, isConfirmed)
        },
        onTapDismiss = {
            showDialogState.value = false
        }
    )
}

/**
 * This follows the same pattern as ClearLogsDialog, and its strings also come from the
 * settings_app_logs_dialog group.
 */
@Composable
fun ClearBackupsDialog(showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit) {
    // UI tests find this dialog through the clearBackupsDialog tag, and a confirm tap goes to
    // clearBackupsDialogLambda.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearBackupsDialog"),
        icon = "",
        properties = GenericDialogProperties(
            title = SharedRes.strings.settings_app_logs_dialog_clear_backups_title.text(),
            description = SharedRes.strings.settings_app_logs_dialog_clear_backups_description.text(),
            textBtnDismiss = SharedRes.strings.settings_app_logs_dialog_clear_backups_cancel.text(),
            textBtnConfirm = SharedRes.strings.settings_app_logs_dialog_clear_backups_confirm.text()
        ),
        onTapConfirm = { isConfirmed ->
            clearBackupsDialogLambda(onSettingsEvent, showDialogState, isConfirmed)
        },
        onTapDismiss = {
            showDialogState.value = false
        }
    )
}

/**
 * This dialog takes its text from the settings_offline_cache_dialog_clear_workflows strings, not
 * the app-logs group.
 */
@Composable
fun ClearWorkflowsAndConfigDialog(showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit) {
    // A confirm tap goes to clearWorkflowsAndConfigDialogLambda, and a dismiss tap only resets
    // showDialogState.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearWorkflowsAndConfigDialog"),
        icon = "",
        properties = GenericDialogProperties(
            title = SharedRes.strings.settings_offline_cache_dialog_clear_workflows_title.text(),
            description = SharedRes.strings.settings_offline_cache_dialog_clear_workflows_description.text(),
            textBtnDismiss = SharedRes.strings.settings_offline_cache_dialog_clear_workflows_cancel.text(),
            textBtnConfirm = SharedRes.strings.settings_offline_cache_dialog_clear_workflows_confirm.text()
        ),
        onTapConfirm = { isConfirmed ->
            clearWorkflowsAndConfigDialogLambda(onSettingsEvent, showDialogState, isConfirmed)
        },
        onTapDismiss = {
            showDialogState.value = false
        }
    )
}

/**
 * This one shares the offline-cache string group with the workflows dialog but uses the
 * clear_map_areas keys.
 */
@Composable
fun ClearOfflineMapAreasDialog(showDialogState: MutableState<Boolean>, onSettingsEvent: (SettingsEvent) -> Unit) {
    // A confirm tap goes to clearOfflineMapAreasDialogLambda along with the caller's state and
    // callback.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearOfflineMapAreasDialog"),
        icon = "",
        properties = GenericDialogProperties(
            title = SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_title.text(),
            description = SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_description.text(),
            textBtnDismiss = SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_cancel.text(),
            textBtnConfirm = SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_confirm.text()
        ),
        onTapConfirm = { isConfirmed ->
            clearOfflineMapAreasDialogLambda(onSettingsEvent, showDialogState, isConfirmed)
        },
        onTapDismiss = {
            showDialogState.value = false
        }
    )
}
