/*
 * Navigates to a pending route, then clears it in the view model so the same route is not followed
 * twice.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

private suspend fun navigateToTarget(
    onNavigate: (String) -> Unit,
    viewModel: GISFeatureItemViewModel,
    navigationTarget: State<String>,
) {
    // An empty value means no navigation is pending.
    if(navigationTarget.value.isNotEmpty()){
        onNavigate(navigationTarget.value)
        viewModel.clearNavigationTargetState()
    }
}
