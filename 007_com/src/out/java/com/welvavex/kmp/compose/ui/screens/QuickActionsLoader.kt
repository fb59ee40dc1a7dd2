/*
 * Fetches quick actions from the view model and publishes them into Compose state for the screen
 * to read.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

internal suspend fun loadQuickActions(
    viewModel: GISFeatureItemViewModel,
    quickActionState: MutableState<QuickActions?>
) {
    val quickActions = viewModel.getQuickActions()
    // Written only after the fetch returns: a null result sets the state to null, and a failing
    // fetch leaves it unchanged.
    quickActionState.value = quickActions
}
