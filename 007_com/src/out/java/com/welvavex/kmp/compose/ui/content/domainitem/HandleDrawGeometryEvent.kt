/*
 * Handles a geometry-drawing event by routing to the standalone map drawing view and awaiting its
 * result. A PositionMetaData result is set as the geometry, either directly or after a check
 * against the tolerances tied to the event's column.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Handle AttributeEditorUiEvent.DrawGeometryEvent: apply geometry tolerances and
 * navigate to the standalone map drawing view for geometry capture.
 */
private suspend fun DomainItemViewModel.handleDrawGeometryEvent(
    e: AttributeEditorUiEvent,
    geometryType: Geometry.Type,
    selectedGeometry: String?,
    collectGeometryTitle: String?,
    onNavigateForResult: suspend (String) -> Any?,
) {
    // The cast throws for any other event type, so callers must pass only DrawGeometryEvent.
    val columnName = (e as AttributeEditorUiEvent.DrawGeometryEvent).columnName
    val (tiltTolerance, accuracyTolerance, isDisableDigitization) = getTolerancesFromColumnName(columnName)
    // The geometry type travels as its enum ordinal, and a null selectedGeometry is sent as an
    // empty string.
    var navPath = "/stand-alone-map-drawing-view"
        .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
        .addQueryParamToRoutePath("geometryType", geometryType.ordinal.toString())
        .addQueryParamToRoutePath("selectedMapGeometry", selectedGeometry ?: "")
        .addQueryParamToRoutePath("isDisableDigitization", isDisableDigitization.toString())
    if (collectGeometryTitle != null) {
        navPath = navPath.addQueryParamToRoutePath("geometryTitle", collectGeometryTitle)
    }
    val result = onNavigateForResult(navPath)
    info("navigation result $result")
    (result as? PositionMetaData)?.let { position ->
        val isTolerancesMet = if (tiltTolerance != null || accuracyTolerance != null) {
            // The check runs only when at least one tolerance is set; its callback hands a
            // force-collect option to the UI state, which may set the geometry later in a new
            // coroutine.
            verifyTolerances(position, tiltTolerance, accuracyTolerance) { forceCollectAllowed, message ->
                updateToleranceAttributeUiState(forceCollectAllowed, message) {
                    viewModelScope.launch { setGeometry(position) }
                }
            }
        } else true
        if (isTolerancesMet) setGeometry(position)
    }
}
