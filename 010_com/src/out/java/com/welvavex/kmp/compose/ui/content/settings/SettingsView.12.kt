package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shows the two offline-cache clear actions. A button only opens a confirmation dialog, and any
 * event comes from that dialog.
 */
@Composable
fun OfflineCacheSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit,
) {
    // Remember dialog state
    var showClearOfflineMapAreasDialog = remember { mutableStateOf(false) }
    // Both flags are remembered so an open dialog survives recomposition. The State object itself
    // goes to the dialog, which can then close itself.
    var showClearWorkflowsAndConfigDialog = remember { mutableStateOf(false) }

    val subViewTitle = stringResource(SharedRes.strings.settings_offline_cache_title)
    // Ids 1 and 2 keep the two items distinct. The list is rebuilt on every recomposition.
    val items = listOf<SettingsSubItem>(
        SettingsButtonSubItem(
            id = 1,
            title = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_title),
            description = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_subtitle),
            onClick = { showClearWorkflowsAndConfigDialog.value = true },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_button)
        ),
        SettingsButtonSubItem(
            id = 2,
            title = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_title),
            description = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_subtitle),
            onClick = { showClearOfflineMapAreasDialog.value = true },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_button)
        )
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Main settings sub-view; the second argument is passed explicitly as null
        SettingsSubView(
            uiState = uiState,
            null,
            title = subViewTitle,
            items = items,
            onSettingsEvent = onSettingsEvent,
            windowSize = windowSize
        )

        // Dialogs
        if (showClearWorkflowsAndConfigDialog.value) {
            // With else-if, only one dialog shows at a time. If both flags are true, this one wins
            // and the map-areas dialog appears once its flag is cleared.
            ClearWorkflowsAndConfigDialog(
                showDialogState = showClearWorkflowsAndConfigDialog,
                onSettingsEvent = { event -> onSettingsEvent(event) }
            )
        } else if (showClearOfflineMapAreasDialog.value) {
            ClearOfflineMapAreasDialog(
                showDialogState = showClearOfflineMapAreasDialog,
                onSettingsEvent = { event -> onSettingsEvent(event) }
            )
        }
    }
}
