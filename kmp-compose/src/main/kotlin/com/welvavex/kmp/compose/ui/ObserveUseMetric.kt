/*
 * Keeps a caller-owned Compose state in step with the metric-units setting by writing each value
 * the settings manager emits.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.presenter.settings.SettingsManagerInterface

class ObserveUseMetric(
    private val settingsManager: SettingsManagerInterface,
    private val isUseMetric: MutableState<Boolean>
) {
    suspend operator fun invoke(){
        settingsManager.getUseMetricUnits().collect {
            // Composables reading this state recompose after each write.
            isUseMetric.value = it
        }
    }
}
