/*
 * Clears cached offline map areas while the settings screen shows a progress indicator with a
 * clearing message.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.clearOfflineMapAreas
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class SettingsViewModelClearMapAreas(
    private val viewModel: SettingsViewModel,
) {
    operator fun invoke() {
        viewModel.onSettingsEvent(
            SettingsEvent.ShowProgress(
                true,
                text(SharedRes.strings.settings_offline_cache_dialog_clear_map_areas_progress_message)
            )
        )

        // Runs synchronously between the two progress events, so the indicator stays up for the
        // whole clear.
        clearOfflineMapAreas()

        viewModel.onSettingsEvent(
            SettingsEvent.ShowProgress(
                false,
                text(SharedRes.strings.empty_string)
            )
        )
    }
}
