/*
 * Points the map at one application: with an id present it stores the application's geometry as
 * the destination, switches to application map mode, opens the main bottom sheet, then loads the
 * header card.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import kotlin.collections.emptyList

internal suspend fun MapViewModel.initApplicationMap(
    applicationId: String?,
    uiState: MapActivityUiState,
    bottomSheetIsClosable: Boolean
) {
    if (applicationId == null) return
    val mapUiState = _uiState.value as CommonMapUiState
    mapUiState.destinationLocation = applicationRepository.getApplicationMapGeometry(applicationId)
    (_uiState.value as CommonMapUiState).mapMode.value = MapMode.APPLICATION_MAP_MODE
    openMainBottomSheet()
    getApplicationDetailsHeader(applicationId).let {
        uiState.header.value = it
        // Actions are always cleared for an application, and the header sheet is only shown when a
        // header was found.
        uiState.actions = emptyList()
        if (it != null) {
            _bottomSheetContent.value = BottomSheetContent.ApplicationHeaderContent(
                renderOutsideVisibleBottomSheetContent = bottomSheetIsClosable
            )
        }
    }
}
