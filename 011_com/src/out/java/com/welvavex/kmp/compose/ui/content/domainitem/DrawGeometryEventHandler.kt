/*
 * Opens the stand-alone map drawing screen for a geometry column and applies the geometry it
 * returns, along with facility and level ids, to the view model. The column's tolerances decide
 * whether digitizing is disabled on that screen. When a tilt or accuracy tolerance exists, the new
 * geometry must pass `verifyTolerances` before it is applied here.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.AccuracyTolerance
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.map.GeometryResult
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DrawGeometryEventHandler(
    private val viewModel: DomainItemViewModel,
    private val e: AttributeEditorUiEvent,
    private val geometryType: Geometry.Type,
    private val selectedGeometry: String?,
    private val collectGeometryTitle: String?,
    private val onNavigateForResult: suspend (String) -> Any?
) {

    suspend fun run() {
        // The triple holds, in order, the tilt tolerance, the accuracy tolerance and the
        // disable-digitization flag; the cast requires a `DrawGeometryEvent`.
        val tolerances =
            viewModel.getTolerancesFromColumnName(
                (e as AttributeEditorUiEvent.DrawGeometryEvent).columnName
            )
        val toleranceTilt: TiltTolerance? = tolerances.first
        val toleranceAccuracy: AccuracyTolerance? = tolerances.second
        val isDisableDigitization: Boolean = tolerances.third

        //Passing domain Item data to NAV
        var route = "/stand-alone-map-drawing-view".addQueryParamToRoutePath(
            "domainItemId",
            viewModel.domainItemData?.internalid.toString()
        ).addQueryParamToRoutePath(
            "geometryType",
            geometryType.ordinal.toString()
        ).addQueryParamToRoutePath(
            "selectedMapGeometry",
            selectedGeometry ?: ""
        ).addQueryParamToRoutePath(
            "isDisableDigitization",
            isDisableDigitization.toString()
        )
        // The title parameter is added to the route only when a title was given.
        if (collectGeometryTitle != null) {
            route =
                route.addQueryParamToRoutePath("geometryTitle", collectGeometryTitle)
        }

        val result = onNavigateForResult(route)
        info("navigation result $result")

        if (result !is GeometryResult) return

        val (newGeometry, facilityId, levelId) = result
        // A result without a geometry ends the handler, and the facility and level ids are
        // ignored.
        newGeometry ?: return

        if (toleranceTilt != null || toleranceAccuracy != null) {
            // The callback receives whether force-collect is allowed plus a message; it gives
            // `updateToleranceAttributeUiState` a lambda that launches `isWithinToleranceFollowUp`
            // with this same geometry.
            val ok = verifyTolerances(newGeometry, toleranceTilt, toleranceAccuracy) { forceCollectAllowed, message ->
                viewModel.updateToleranceAttributeUiState(forceCollectAllowed, message) {
                    viewModel.viewModelScope.launch {
                        isWithinToleranceFollowUp(viewModel, newGeometry)
                    }
                }
            }

            // On a failed check, nothing is set here; the geometry can only be applied later
            // through that follow-up.
            if (!ok) return
        }

        viewModel.setGeometry(newGeometry)
        viewModel.setFacilityAndLevelId(facilityId, levelId)
    }
}
