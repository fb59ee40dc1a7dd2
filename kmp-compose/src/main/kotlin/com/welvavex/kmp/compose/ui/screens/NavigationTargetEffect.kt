package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

/**
 * Passes a non-empty navigation target to [onNavigate], then clears the
 * navigation target in the view model.
 */
private class NavigationTargetEffect(
  private val onNavigate: (String) -> Unit,
  private val viewModel: GISFeatureItemViewModel,
  private val navigationTarget: State<String>,
) {
  operator fun invoke() {
    // An empty string means no pending target. The view model is cleared only after onNavigate has
    // received it.
    if (navigationTarget.value.isNotEmpty()) {
      onNavigate(navigationTarget.value)
      viewModel.clearNavigationTargetState()
    }
  }
}
