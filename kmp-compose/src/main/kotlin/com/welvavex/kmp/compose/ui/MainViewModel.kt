/*
 * Mirrors the on-screen keyboard setting from the settings manager into a read-only StateFlow for
 * the UI, starting when the view model is created.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.presenter.settings.SettingsManagerInterface

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class MainViewModel(val settingsManager: SettingsManagerInterface) : ViewModel() {

    /**
     * The initial value is false, so collectors see false until the settings flow emits its first
     * value.
     */
    private val _onScreenKeyboardEnabled = MutableStateFlow(false)
    val onScreenKeyboardEnabled: StateFlow<Boolean> = _onScreenKeyboardEnabled.asStateFlow()

    init {
        // The collection runs in viewModelScope, so it ends when the view model is cleared.
        viewModelScope.launch {
            settingsManager.getOnScreenKeyboard().collect {
                _onScreenKeyboardEnabled.value = it
            }
        }
    }

}
