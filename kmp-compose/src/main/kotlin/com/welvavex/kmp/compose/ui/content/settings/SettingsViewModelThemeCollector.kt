/*
 * Maps stored theme names onto Theme values and saves the result in the developer options.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelThemeCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val developerOptionsSettings =
            viewModel.uiState.value.developerOptionsSettings

        viewModel.updateDeveloperOptionsSettings(
            developerOptionsSettings.copy(
                theme = when (value) {
                    "System" -> Theme.System
                    "Dark" -> Theme.Dark
                    else -> Theme.Light
                }
            )
        )
    }
}
