/*
 * Mirrors each Boolean from the flow into the useTestPacker developer option, copying the latest
 * settings so other developer fields stay as they are.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelDeveloperFlagCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings.copy(
                useTestPacker = value,
            )
        )
    }
}
