/*
 * Fetches the selected web map from the view model and copies its title into the given state,
 * storing null when no map is returned.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun updateSelectedWebMapTitle(
    mapViewModel: MapViewModel,
    selectedWebMapTitle: MutableState<String?>,
) {
    val selectedWebMap = mapViewModel.getSelectedWebMap()
    selectedWebMapTitle.value = selectedWebMap?.title
}
