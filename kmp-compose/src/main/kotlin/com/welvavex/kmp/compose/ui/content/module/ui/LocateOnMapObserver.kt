/*
 * Passes each locateOnMap event from the list view model to a new LocateClickHandler.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper

import kotlinx.coroutines.flow.collectLatest

/**
 * Observer for locateOnMap events from the ExpandableListViewModel. Uses LocateClickHandler to
 * process locate events.
 */
internal class LocateOnMapObserver(
    private val expandableListViewModel: ExpandableListViewModel,
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
) {
    suspend fun observe() {
        // collectLatest cancels an unfinished handle call once a newer event arrives, and observe
        // stays suspended while collecting.
        expandableListViewModel.locateOnMap.collectLatest {
            LocateClickHandler(identifyFeaturesHelper).handle(it)
        }
    }
}
