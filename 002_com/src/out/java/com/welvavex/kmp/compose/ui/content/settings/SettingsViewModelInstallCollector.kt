package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Maps each emitted install flag into the UI state, reading the backend type only for existing
 * installs.
 */
internal class SettingsViewModelInstallCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val backendType = if (value) {
            null
        } else {
            // Only look up the backend type when this is not a new install
            viewModel.globalDataRepository.getBackendType()
        }
        // isInstalled and backendType are set in one update, so observers never see one changed
        // without the other.
        viewModel._uiState.update {
            it.copy(
                isInstalled = value,
                backendType = backendType
            )
        }
    }
}
