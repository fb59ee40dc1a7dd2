package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.runtime.State

// Forwards a pending navigation target once, then clears it in the view model
internal fun handleNavigationTarget(
    onNavigate: (String) -> Unit,
    viewModel: ModelAttributesViewModel,
    navigationTarget: State<String>
) {
    // An empty string means no target is pending.
    if (navigationTarget.value.isNotEmpty()) {
        onNavigate(navigationTarget.value)
        // Cleared so a later read does not navigate to the same target again.
        viewModel.clearNavigationTargetState()
    }
}
