/*
 * Turns each emitted theme name into a Theme and stores it in the developer options.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects value for developer options [SettingsViewModel.uiState]
 * [Theme] state.
 */
internal class DeveloperOptionsThemeCollector(private val viewModel: SettingsViewModel) : FlowCollector<String> {
    /**
     * Only the exact strings "System" and "Dark" match their themes; any other string, such as
     * "light", becomes Theme.Light.
     */
    override suspend fun emit(value: String) =
        viewModel.updateDeveloperOptionsSettings(
            viewModel.uiState.value.developerOptionsSettings
                .copy(theme = if (value == "System") Theme.System
                else if (value == "Dark") Theme.Dark else Theme.Light)
        )
}
