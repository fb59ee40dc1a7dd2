/*
 * Four confirmation dialogs for the settings screen, each built the same way on GenericDialog from
 * a test tag, four localized strings from SharedRes and two callbacks. The caller owns a
 * MutableState<Boolean> that marks the dialog as shown and passes it in along with the settings
 * event callback. On confirmation, the dialog's result goes to a matching result function together
 * with that state and callback. On dismissal, the dialog only writes false to the state and sends
 * no event.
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

/**
 * This composable never changes showDialogState on confirmation. Any hiding after confirm is left
 * to clearLogsDialogResult, which receives the state.
 */
@Composable
fun ClearLogsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {

    // UI tests find the dialog by this tag, so it must stay distinct from the other three tags in
    // this file.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearLogsDialog"),
        "",
        properties = GenericDialogProperties(
            dialogTitle = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_title),
            dialogText = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_description),
            confirmButtonString = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_confirm),
            cancelButtonString = text(SharedRes.strings.settings_app_logs_dialog_clear_logs_cancel)
        ),
        onConfirmation = { result ->
            clearLogsDialogResult(onSettingsEvent, showDialogState, result)
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * The strings for this backups dialog come from the settings_app_logs group of keys, so editing
 * those keys also changes this dialog.
 */
@Composable
fun ClearBackupsDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {


    // On confirmation, onSettingsEvent, showDialogState and the result are forwarded unchanged to
    // clearBackupsDialogResult.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearBackupsDialog"),
        "",
        properties = GenericDialogProperties(
            dialogTitle = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_title),
            dialogText = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_description),
            confirmButtonString = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_confirm),
            cancelButtonString = text(SharedRes.strings.settings_app_logs_dialog_clear_backups_cancel)
        ),
        onConfirmation = { result ->
            clearBackupsDialogResult(onSettingsEvent, showDialogState, result)
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * This dialog takes its text from the settings_offline_cache workflows keys and hands its result
 * to clearWorkflowsAndConfigDialogResult.
 */
@Composable
fun ClearWorkflowsAndConfigDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {

    // In onDismissRequest this composable only sets the shared flag to false and does not call
    // onSettingsEvent.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearWorkflowsAndConfigDialog"),
        "",
        properties = GenericDialogProperties(
            dialogTitle = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_title),
            dialogText = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_description),
            confirmButtonString = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_confirm),
            cancelButtonString = text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_cancel)
        ),
        onConfirmation = { result ->
            clearWorkflowsAndConfigDialogResult(onSettingsEvent, showDialogState, result)
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}

/**
 * This dialog follows the same pattern for offline map areas and uses the settings_offline_cache
 * map_areas strings.
 */
@Composable
fun ClearOfflineMapAreasDialog(
    showDialogState: MutableState<Boolean>,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // On confirmation, the state and callback are forwarded to clearOfflineMapAreasDialogResult.
    // On dismissal, only the shared flag is reset.
    GenericDialog(
        modifier = Modifier.kmpTestTag("clearOfflineMapAreasDialog"),
        "",
        properties = GenericDialogProperties(
            dialogTitle = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_title),
            dialogText = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_description),
            confirmButtonString = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_confirm),
            cancelButtonString = text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_cancel)
        ),
        onConfirmation = { result ->
            clearOfflineMapAreasDialogResult(onSettingsEvent, showDialogState, result)
        },
        onDismissRequest = {
            showDialogState.value = false
        }
    )
}
