/*
 * Copies each on-screen keyboard value from the settings manager's flow into a Compose state that
 * the caller owns.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.presenter.settings.SettingsManagerInterface

class ObserveOnScreenKeyboard(
    private val settingsManager: SettingsManagerInterface,
    private val onScreenKeyboardEnabled: MutableState<Boolean>
) {
    suspend operator fun invoke(){
        // Suspends until the flow completes or the calling coroutine is cancelled.
        settingsManager.getOnScreenKeyboard().collect {
            onScreenKeyboardEnabled.value = it
        }
    }
}
