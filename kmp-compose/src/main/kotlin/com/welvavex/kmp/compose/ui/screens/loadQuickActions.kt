package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

suspend fun loadQuickActions(
    viewModel: GISFeatureItemViewModel,
    quickAction: MutableState<QuickActions>
) {
    // Replaces any previously loaded quick actions once the fetch returns some.
    viewModel.getQuickActions()?.let { quickAction.value = it }
}
