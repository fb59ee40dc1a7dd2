/*
 * Copies each emitted string into the packerId developer option; the rest of the current developer
 * settings is carried over through copy.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelDeveloperStringCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings.copy(
                packerId = value,
            )
        )
    }
}
