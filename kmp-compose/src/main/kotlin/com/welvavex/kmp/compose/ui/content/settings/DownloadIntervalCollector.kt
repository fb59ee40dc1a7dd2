package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.compose.data.model.IntervalOption
import com.welvavex.kmp.compose.data.model.SettingsOptions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects value for sync settings [SettingsViewModel.uiState]
 * [SyncSettings.downloadInterval] state, storing the label of the matching
 * option or of the first option when none matches.
 */
internal class DownloadIntervalCollector(private val viewModel: SettingsViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        // An unmatched duration falls back to the first option, so a null or unknown value still
        // gets a label; [0] requires a non-empty list.
        val currentDownloadInterval: IntervalOption =
            SettingsOptions.downloadIntervalOptions.firstOrNull { it.durationInSeconds == value }
                ?: SettingsOptions.downloadIntervalOptions[0]
        // Stores the option's label, not its seconds.
        viewModel.updateSyncSettings(
            viewModel.uiState.value.syncSettings
                .copy(downloadInterval = currentDownloadInterval.label)
        )
    }
}
