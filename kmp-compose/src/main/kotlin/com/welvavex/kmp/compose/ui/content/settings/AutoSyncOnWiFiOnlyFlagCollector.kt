package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects boolean flag value for sync settings [SettingsViewModel.uiState]
 * [SyncSettings.autoSyncOnWiFiOnly] state.
 */
internal class AutoSyncOnWiFiOnlyFlagCollector(private val viewModel: SettingsViewModel) : FlowCollector<Boolean> {
    /**
     * Only autoSyncOnWiFiOnly changes; the other sync settings are taken from the current uiState
     * snapshot, unchanged.
     */
    override suspend fun emit(value: Boolean) =
        viewModel.updateSyncSettings(
            viewModel.uiState.value.syncSettings
                .copy(autoSyncOnWiFiOnly = value)
        )
}
