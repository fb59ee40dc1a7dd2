/*
 * Exposes the settings manager's on-screen keyboard setting as read-only state that starts false
 * and then follows the setting, and passes the user timeout flow straight through.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.presenter.settings.SettingsManagerInterface

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class MainViewModel(val settingsManager: SettingsManagerInterface) : ViewModel() {
    /**
     * Stays false until the settings flow first emits, because the collection in init runs only as
     * long as viewModelScope does.
     */
    private val _onScreenKeyboardEnabled = MutableStateFlow(value = false)
    val onScreenKeyboardEnabled: StateFlow<Boolean> = _onScreenKeyboardEnabled.asStateFlow()

    init {
        // Mirror the on-screen keyboard setting into the exposed state
        viewModelScope.launch {
            settingsManager.getOnScreenKeyboard().collect { _onScreenKeyboardEnabled.value = it }
        }
    }

    /**
     * Returns the manager's flow as given, null included, without collecting it here.
     */
    suspend fun getUserTimeoutFlow(): Flow<Long>? {
        return settingsManager.getUserTimeoutFlow()
    }
}
