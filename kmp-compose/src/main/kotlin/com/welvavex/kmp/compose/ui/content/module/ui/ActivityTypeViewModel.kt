/*
 * Holds the search box text as a flow that starts empty; the UI writes through onSearchTextChange
 * and collects searchText.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

class ActivityTypeViewModel : ViewModel() {

    private val _searchText = MutableStateFlow("")

    val searchText: StateFlow<String> = _searchText.asStateFlow()

    fun onSearchTextChange(text: String) {
        // A StateFlow does not emit a value equal to its current one.
        _searchText.value = text
    }
}
