package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects boolean flag value for sync settings [SettingsViewModel.uiState]
 * [SyncSettings.autoSyncEnabled] state.
 */
internal class AutoSyncEnabledFlagCollector(private val viewModel: SettingsViewModel) : FlowCollector<Boolean> {
    /**
     * Only autoSyncEnabled changes; the other sync settings are taken from the current uiState snapshot.
     */
    override suspend fun emit(value: Boolean) =
        viewModel.updateSyncSettings(
            viewModel.uiState.value.syncSettings
                .copy(autoSyncEnabled = value)
        )
}
