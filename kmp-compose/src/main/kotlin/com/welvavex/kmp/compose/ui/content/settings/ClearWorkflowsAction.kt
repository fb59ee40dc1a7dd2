/*
 * Suspends while workflow and configuration data are wiped, bracketed by progress events that
 * first show a clearing message and then hide the indicator with an empty string.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.clearWorkflowsAndConfigData
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class SettingsViewModelClearWorkflows(
    private val viewModel: SettingsViewModel,
) {

    suspend operator fun invoke() {
        viewModel.onSettingsEvent(
            SettingsEvent.ShowProgress(
                true,
                text(SharedRes.strings.settings_offline_cache_dialog_clear_workflows_progress_message)
            )
        )

        // The wipe gets the database factory, the global data repository and the database root
        // directory taken from the driver factory.
        clearWorkflowsAndConfigData(
            viewModel.databaseFactory,
            viewModel.globalDataRepository,
            viewModel.driverFactory.databaseRootDirectory
        )

        viewModel.onSettingsEvent(
            SettingsEvent.ShowProgress(
                false,
                text(SharedRes.strings.empty_string)
            )
        )
    }
}
