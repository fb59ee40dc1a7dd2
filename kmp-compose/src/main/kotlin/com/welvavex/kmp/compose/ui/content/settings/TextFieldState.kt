/*
 * Holds a text field's text and its error message in two state flows that both start empty. They
 * are exposed read-only, so only the update methods change them.
 */
package com.welvavex.kmp.compose.ui.content.settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TextFieldState {
    private val _textFieldState = MutableStateFlow("")
    val textFieldState = _textFieldState.asStateFlow()

    private val _errorState = MutableStateFlow("")
    var errorState = _errorState.asStateFlow()

    fun updateTextFieldState(newValue: String?) {
        // A null input is stored as an empty string, so collectors never receive null.
        _textFieldState.value = newValue ?: ""
    }

    fun updateErrorState(errorMessage: String) {
        _errorState.value = errorMessage
    }
}
