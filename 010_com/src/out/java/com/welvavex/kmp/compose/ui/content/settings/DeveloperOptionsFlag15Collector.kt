/*
 * Writes each emitted Boolean into the showEnhancedRoutingData developer option via the view
 * model.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects boolean flag value for developer options [SettingsViewModel.uiState]
 * [DeveloperOptionsSettings.showEnhancedRoutingData] state.
 */
internal class DeveloperOptionsFlag15Collector(private val viewModel: SettingsViewModel) : FlowCollector<Boolean> {
    /**
     * Other options are copied from the current snapshot; the cast throws if it is not a
     * SettingsUiState.
     */
    override suspend fun emit(value: Boolean) =
        viewModel.updateDeveloperOptionsSettings(
            (viewModel.uiState.value as SettingsUiState).developerOptionsSettings
                .copy(showEnhancedRoutingData = value)
        )
}
