/*
 * Opens the stand-alone drawing map for one column's geometry and applies what the user draws. The
 * column's tolerances and digitization flag are looked up first. Only the flag goes into the
 * route, while the tolerances decide whether a returned PositionMetaData reaches setGeometry.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.util.info

internal suspend fun DomainItemViewModel.drawGeometryNavigation(
    event: AttributeEditorUiEvent,
    geometryType: Geometry.Type,
    selectedGeometry: String?,
    collectGeometryTitle: String?,
    onNavigateForResult: suspend (String) -> Any?,
) {
    // This requires a DrawGeometryEvent; its column name selects the tolerances.
    val (tiltTolerance, accuracyTolerance, isDisableDigitization) = getTolerancesFromColumnName((event as AttributeEditorUiEvent.DrawGeometryEvent).columnName)

    // A null internalid is sent as the text "null" and a missing selection as an empty value;
    // geometryType is sent by its ordinal.
    var route = "/stand-alone-map-drawing-view"
        .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString()).addQueryParamToRoutePath("geometryType", geometryType.ordinal.toString())
        .addQueryParamToRoutePath("selectedMapGeometry", selectedGeometry ?: "")
        .addQueryParamToRoutePath("isDisableDigitization", isDisableDigitization.toString())
    if (collectGeometryTitle != null) {
        route = route.addQueryParamToRoutePath("geometryTitle", collectGeometryTitle)
    }
    val result = onNavigateForResult(route)
    info("navigation result $result")

    // Apply the drawn geometry, checking tolerances first when any are configured
    if (result is PositionMetaData) {
        if (tiltTolerance != null || accuracyTolerance != null) {
            // The geometry is set here only when verifyTolerances returns true; otherwise
            // setGeometry is handed on with the force-collect flag and message.
            if (verifyTolerances(result, tiltTolerance, accuracyTolerance) { forceCollectAllowed, message ->
                    updateToleranceAttributeUiState(forceCollectAllowed, message) { setGeometry(result) }
                }) {
                setGeometry(result)
            }
        } else {
            setGeometry(result)
        }
    }
}
