package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects boolean flag value for secured webmap setting in [SettingsViewModel.uiState].
 */
internal class SecuredWebmapFlagCollector(private val viewModel: SettingsViewModel) : FlowCollector<Boolean> {
    /**
     * Only isPromptOnInitialLogin changes; the rest of the secured webmap settings are copied from the
     * current uiState snapshot.
     */
    override suspend fun emit(value: Boolean) =
        viewModel.updateSecuredWebmapSettings(
            viewModel.uiState.value.securedWebmapSettings
                .copy(isPromptOnInitialLogin = value)
        )
}
