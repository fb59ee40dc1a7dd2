/*
 * Two remembered flags drive the screen: the sub-view's button items only set a flag to true, and
 * the Box then draws the matching confirmation dialog over the sub-view. Each dialog receives its
 * own flag state, and any event it emits is forwarded unchanged to onSettingsEvent, so settings
 * events reach the caller only through that callback and never straight from a button click.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

// Offline cache settings screen: the two clear actions, their confirmation dialogs,
// and the sub-view that lists the items. At most one dialog is shown at a time.
@Composable
fun OfflineCacheSettingsView(uiState: State<SettingsUiState>,
                             windowSize: WindowWidth,
                             onSettingsEvent: (SettingsEvent) -> Unit) {
    // remember keeps both flags across recompositions; without it each recomposition would reset
    // them to false and a dialog would vanish right after opening. Both start false, so no dialog
    // shows at first.
    val showClearOfflineMapAreasDialog = remember { mutableStateOf(false) }
    val showClearWorkflowsAndConfigDialog = remember { mutableStateOf(false) }
    // Box stacks its children, so a dialog is drawn over the full-size sub-view rather than laid
    // out after it.
    Box(modifier = Modifier.fillMaxSize()) {
        SettingsSubView(
            uiState,
            null,
            title = stringResource(SharedRes.strings.settings_offline_cache_title),
            items = listOf(
                SettingsButtonSubItem(
                    id = 1,
                    title = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_title),
                    details = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_subtitle),
                    onClick = { showClearWorkflowsAndConfigDialog.value = true },
                    buttonTitle = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_button)
                ),
                SettingsButtonSubItem(
                    id = 2,
                    title = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_title),
                    details = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_subtitle),
                    onClick = { showClearOfflineMapAreasDialog.value = true },
                    buttonTitle = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_button)
                )
            ),
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // The workflows-and-config flag is checked first, so if both flags are true only that
        // dialog appears; the map-areas dialog shows once the first flag is false again.
        if (showClearWorkflowsAndConfigDialog.value) {
            // The dialog gets the MutableState itself, so it can both read and write its flag.
            ClearWorkflowsAndConfigDialog(showClearWorkflowsAndConfigDialog) {
                onSettingsEvent(it)
            }
        } else if (showClearOfflineMapAreasDialog.value) {
            ClearOfflineMapAreasDialog(showClearOfflineMapAreasDialog) {
                onSettingsEvent(it)
            }
        }
    }
}
