/*
 * Handles a floor level choice: it sends a level-selected event with the level's id, clears the
 * selected domain item, and then hides the bottom sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.FacilityLevelData
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class SelectFloorLevelAction(
    private val mapViewModel: MapViewModel,
    private val level: FacilityLevelData,
    private val onHideBottomSheet: () -> Unit
) : () -> Unit {
    override fun invoke() {
        mapViewModel.onMapEvent(MapEvent.LevelSelectedEvent(levelId = level.id))
        mapViewModel.clearSelectedDomainItemId()
        onHideBottomSheet()
    }
}
