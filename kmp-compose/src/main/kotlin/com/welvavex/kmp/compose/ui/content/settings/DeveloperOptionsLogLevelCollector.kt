/*
 * Writes each emitted log level into the developer options, keeping every other option from the
 * current snapshot.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.util.LogLevel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects value for developer options [SettingsViewModel.uiState]
 * [LogLevel] state.
 */
internal class DeveloperOptionsLogLevelCollector(private val viewModel: SettingsViewModel) : FlowCollector<LogLevel?> {
    /**
     * A null emission is stored as is, which clears logLevel.
     */
    override suspend fun emit(value: LogLevel?) =
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings
                .copy(logLevel = value)
        )
}
