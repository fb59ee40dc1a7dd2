/*
 * Keeps the top app bar state in a StateFlow for observers and remembers the search query in
 * effect before the latest change.
 */
package com.welvavex.kmp.compose.ui.common

import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class TopAppBarStateHolder(showBackButton: Boolean) {
  private val _topAppBarUiState = MutableStateFlow(TopAppBarState(showBackButton = showBackButton))
  val topAppBarUiState: StateFlow<TopAppBarState> = _topAppBarUiState
  var previousSearchQuery: String = ""


  /**
   * previousSearchQuery changes only when the query differs, and a null old query is stored as an
   * empty string; for example, going from "ab" to "abc" leaves it at "ab".
   */
  fun update(state: TopAppBarState) {
    if (topAppBarUiState.value.searchQuery != state.searchQuery) {
      previousSearchQuery = topAppBarUiState.value.searchQuery ?: ""
    }
    _topAppBarUiState.value = state
  }
}
