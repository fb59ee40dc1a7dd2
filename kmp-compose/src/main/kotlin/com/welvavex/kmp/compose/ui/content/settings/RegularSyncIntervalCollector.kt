package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.data.model.SettingsOptions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects value for sync settings [SettingsViewModel.uiState]
 * [SyncSettings.regularSyncInterval] state, storing the label of the matching
 * option or of the first option when none matches.
 */
internal class RegularSyncIntervalCollector(private val viewModel: SettingsViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        // This reads syncOnOpenOptions; an unmatched or null duration falls back to its first
        // entry, so that list must be non-empty.
        val currentRegularSyncInterval: IntervalOption =
            SettingsOptions.syncOnOpenOptions.firstOrNull { it.durationInSeconds == value }
                ?: SettingsOptions.syncOnOpenOptions[0]

        // Stores the option's label, not its seconds.
        viewModel.updateSyncSettings(
            viewModel.uiState.value.syncSettings
                .copy(regularSyncInterval = currentRegularSyncInterval.label)
        )
    }
}
