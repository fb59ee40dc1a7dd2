/*
 * Mirrors the use-metric-units setting into Compose state: each value from the settings flow
 * overwrites the flag, so dependent UI recomposes.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState

import com.welvavex.presenter.settings.SettingsManagerInterface

internal class UseMetricUpdater(
    private val settingsManager: SettingsManagerInterface,
    private val isUseMetric: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        settingsManager.getUseMetricUnits().collect { useMetric ->
            isUseMetric.value = useMetric
        }
    }
}
