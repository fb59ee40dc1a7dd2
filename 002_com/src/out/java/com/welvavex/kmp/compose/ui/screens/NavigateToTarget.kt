package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

// Forwards a pending navigation target and then clears it in the view model.
private fun navigateToTarget(
    onNavigate: (String) -> Unit,
    viewModel: GISFeatureItemViewModel,
    navigationTarget: State<String>,
) {
    // An empty string means no target is pending, so nothing is forwarded or cleared.
    if (navigationTarget.value.isNotEmpty()) {
        onNavigate.invoke(navigationTarget.value)
        viewModel.clearNavigationTargetState()
    }
}
