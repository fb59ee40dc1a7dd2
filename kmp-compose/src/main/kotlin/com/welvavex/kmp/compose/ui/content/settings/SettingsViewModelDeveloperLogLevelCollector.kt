/*
 * Feeds each emitted LogLevel into the developer options, replacing only logLevel in a copy of the
 * settings currently held in the UI state.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.util.LogLevel
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelDeveloperLogLevelCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<LogLevel> {
    override suspend fun emit(value: LogLevel) {
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings.copy(
                logLevel = value,
            )
        )
    }
}
