/*
 * Draws the offline cache settings page on top of the shared settings sub-view, with one button
 * row per clear action. Each button only sets its own boolean flag to true. On the next
 * recomposition the set flag decides which confirmation dialog is drawn over the list. Each dialog
 * gets the flag's state object and a wrapper that forwards events to the same handler as the list.
 */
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

// Offline cache settings: lists the clear actions and shows the matching confirmation dialog.
@Composable
fun OfflineCacheSettingsView(
    uiState: State<SettingsUiState>,
    windowSize: WindowWidthSizeClass,
    onSettingsEvent: (SettingsEvent) -> Unit
) {
    // Both flags start false, so no dialog shows at first, and remember keeps their values across
    // recompositions.
    val showClearOfflineMapAreasDialog = remember { mutableStateOf(false) }
    val showClearWorkflowsAndConfigDialog = remember { mutableStateOf(false) }
    val title = stringResource(SharedRes.strings.settings_offline_cache_title)
    // The list is rebuilt on every recomposition, but each onClick lambda is remembered with no
    // keys, so the same instance is reused each time.
    val items = listOf<SettingsSubItem>(
        SettingsButtonSubItem(
            1,
            stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_title),
            stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_subtitle),
            onClick = remember { { showClearWorkflowsAndConfigDialog.value = true } },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_workflows_and_config_button),
        ),
        SettingsButtonSubItem(
            2,
            stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_title),
            stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_subtitle),
            onClick = remember { { showClearOfflineMapAreasDialog.value = true } },
            buttonText = stringResource(SharedRes.strings.settings_offline_cache_clear_map_areas_button),
        )
    )

    // The Box layers any dialog composed below over the sub-view.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SettingsSubView(
            uiState = uiState,
            modifier = null,
            title,
            items = items,
            onSettingsEvent,
            windowSize = windowSize
        )

        // Only the first true branch is drawn: flags (true, true) show just the
        // workflows-and-config dialog, (false, true) show the map areas dialog, and (false, false)
        // show none.
        when {
            // The forwarding wrapper is rebuilt only when a different onSettingsEvent instance is
            // passed in.
            showClearWorkflowsAndConfigDialog.value ->
                ClearWorkflowsAndConfigDialog(
                    showDialogState = showClearWorkflowsAndConfigDialog,
                    onSettingsEvent = remember(onSettingsEvent) { { onSettingsEvent(it) } }
                )
            showClearOfflineMapAreasDialog.value ->
                ClearOfflineMapAreasDialog(
                    showDialogState = showClearOfflineMapAreasDialog,
                    onSettingsEvent = remember(onSettingsEvent) { { onSettingsEvent(it) } }
                )
        }
    }
}
