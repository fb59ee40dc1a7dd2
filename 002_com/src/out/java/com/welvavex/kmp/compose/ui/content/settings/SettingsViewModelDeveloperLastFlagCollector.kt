/*
 * Writes each emitted Boolean into isLastSettingsToggleChecked, starting from the view model's
 * current developer options so only that one field changes.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelDeveloperLastFlagCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings.copy(
                isLastSettingsToggleChecked = value,
            )
        )
    }
}
