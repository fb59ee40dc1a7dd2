/*
 * Dispatches each GISFeatureItemScreenEvents case on the feature view model. Zoom events serialize
 * a GisAssetModel to JSON and hand it to navigateToFeatureMapScreen, locate builds a route
 * carrying the feature id and geometry as query parameters, and directions passes the geometry to
 * launchDrivingDirections. The remaining cases update display-group state or a scroll index, or
 * re-emit a snackbar event to _snackbarFlow. Missing geometry yields a warning snackbar instead of
 * navigation.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update

/**
 * onNavigate is used only by LocateEvent, and onNavigateForResult only by the two zoom cases.
 */
suspend fun GISFeatureItemViewModel.raiseEvent(
        event: GISFeatureItemScreenEvents,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit) {
    when (event) {
        is GISFeatureItemScreenEvents.ZoomEvent -> {
            val contextName = mapLayerName
            // With no attributes loaded, ZoomEvent does nothing, so no empty asset model is
            // serialized or navigated to.
            if (featureAttributes.isNotEmpty()) {
                // Uses the current layer name as context for the asset model built from this
                // screen's own feature.
                val gisAssetModel = createGisAssetModel(contextName, featureItem)
                val gisAssetModelString =
                    json.encodeToString(GisAssetModel.serializer(), gisAssetModel)
                navigateToFeatureMapScreen(gisAssetModelString, featureItem, onNavigateForResult)
            }
        }
        is GISFeatureItemScreenEvents.LocateEvent ->
            if (gisFeatureGeometry != null) {
                // gisFeatureId is appended to the route first and gisFeatureGeometry second, so
                // both reach the locate screen.
                val featureIdUrl =
                    "/gis-feature-advance-locate-map-view".addQueryParamToRoutePath(
                        key = "gisFeatureId", value = gisFeatureId)
                // The property is read again here, so ?. with an empty-string fallback keeps the
                // value passed non-null.
                val featureGeometryUrl =
                    featureIdUrl.addQueryParamToRoutePath(
                        key = "gisFeatureGeometry",
                        value = gisFeatureGeometry?.formatJsonGeometry() ?: "")
                onNavigate(featureGeometryUrl)
            } else {
                // Locate and directions show this same warning whenever the feature has no
                // geometry.
                showSnackBarMessage(
                    message = text(SharedRes.strings.missing_destination_geometry),
                    type = com.welvavex.data.repository.util.SnackbarType.WARNING)
            }

        is GISFeatureItemScreenEvents.DirectionsEvent ->
            if (gisFeatureGeometry != null) {
                // let skips the launch if the property reads null on this second access.
                gisFeatureGeometry?.let { launchDrivingDirections(it, mapHelperInterface) }
            } else {
                showSnackBarMessage(
                    message = text(SharedRes.strings.missing_destination_geometry),
                    type = com.welvavex.data.repository.util.SnackbarType.WARNING)
            }

        is GISFeatureItemScreenEvents.OpenInWebAppEvent -> openInWebAppAction(event.localUriHandler)

        is GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent -> {
            // A null featureItem in the event makes this case a no-op; the asset model comes from
            // the event's item, not the screen's feature.
            event.featureItem?.let { featureItems ->
                val gisAssetModel = createGisAssetModel(featureItems)
                val gisAssetModelString =
                    json.encodeToString(GisAssetModel.serializer(), gisAssetModel)
                navigateToFeatureMapScreen(
                    gisAssetModelString, featureItems, onNavigateForResult = onNavigateForResult)
            }
        }
        is GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent -> {
            // Display-group selection and closing are delegated to read-only-mode helpers.
            updateSelectedDisplayGroupInReadOnlyMode(event.selectedDisplayGroup)
        }
        is GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent -> {
            closeSelectedDisplayGroupInReadOnlyMode()
        }
        is GISFeatureItemScreenEvents.SetNonDisplayGroupErrorFieldScrollIndex -> {
            // The null-safe copy leaves the state null when no edit attributes state exists, so
            // the index is stored only once that state is set.
            _featureEditAttributesUIState.update {
                it?.copy(nonDisplayGroupErrorFieldScrollIndex = event.index)
            }
        }
        is GISFeatureItemScreenEvents.SnackbarEvent ->
            _snackbarFlow.emit(
                GISFeatureItemScreenEvents.SnackbarEvent(
                    event.message, event.type))
    }
}
