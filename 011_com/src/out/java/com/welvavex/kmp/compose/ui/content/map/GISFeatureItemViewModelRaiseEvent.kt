/*
 * Dispatches each event from the GIS feature item screen to an action. The actions are map zoom
 * navigation, locate-map navigation, driving directions, opening in the web app, display-group
 * changes, scroll-index updates and snackbar emissions. Zoom events convert a feature item with
 * createDomainItemHelper and encode the result with the shared json instance. They then pass it to
 * navigateToFeatureMapScreen together with the caller's onNavigateForResult callback. Locate and
 * directions events read gisFeatureGeometry and show a warning snackbar when it is null. The
 * remaining cases update the view model's state flows or delegate to its helpers.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update
import kotlinx.serialization.encodeToString

/**
 * Raise an event from the UI
 */
internal suspend fun GISFeatureItemViewModel.raiseEvent(
    event: GISFeatureItemScreenEvents,
    onNavigateForResult: suspend (String) -> Any?,
    onNavigate: (String) -> Unit
) {
    when (event) {
        is GISFeatureItemScreenEvents.ZoomEvent -> {
            // Nothing happens when there are no feature attributes; otherwise featureItem must be
            // non-null, because the !! assertion throws on null.
            if (featureAttributes.isNotEmpty()) {
                // Only the first converted model is used, since the list holds just the one
                // feature item.
                val domainItem =
                    createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem!!)).firstOrNull()
                if (domainItem != null) {
                    navigateToFeatureMapScreen(
                        gisModel = json.encodeToString(domainItem),
                        featureItem = featureItem,
                        onNavigateForResult = onNavigateForResult
                    )
                } else {
                    // When conversion yields no model, only a log warning is written and no
                    // navigation occurs.
                    warn("Cannot convert feature item to gis asset model $featureItem")
                }
            }
        }

        is GISFeatureItemScreenEvents.LocateEvent -> {
            // Navigation happens only when a geometry is known; a null geometry shows the
            // missing-destination warning snackbar instead.
            gisFeatureGeometry?.let {
                // The route first receives gisFeatureId, and the formatted geometry is then
                // appended as a second query parameter.
                val featureLocateMapViewRoute: String =
                    addQueryParamToRoutePath(
                        "/gis-feature-advance-locate-map-view",
                        "gisFeatureId",
                        gisFeatureId
                    )
                onNavigate(
                    addQueryParamToRoutePath(
                        featureLocateMapViewRoute,
                        "gisFeatureGeometry",
                        gisFeatureGeometry?.formatJsonGeometry() ?: ""
                    )
                )
            } ?: showSnackBarMessage(
                message = text(
                    SharedRes.strings.missing_destination_geometry
                ),
                type = SnackbarType.WARNING
            )
        }

        is GISFeatureItemScreenEvents.DirectionsEvent -> (
            gisFeatureGeometry?.let { geometry: MapGeometry ->
                launchDrivingDirections(geometry, mapHelperInterface)
            } ?: showSnackBarMessage(
                message = text(
                    SharedRes.strings.missing_destination_geometry
                ),
                type = SnackbarType.WARNING
            )
        )

        is GISFeatureItemScreenEvents.OpenInWebAppEvent -> {
            openInWebAppAction(event.localUriHandler)
        }

        is GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent -> {
            // Unlike ZoomEvent, this case uses the feature carried by the event and silently skips
            // a null feature or a failed conversion.
            event.featureItem?.let { feature ->
                val domainItem =
                    createDomainItemHelper.convertFeatureItemsToGisModels(listOf(feature)).firstOrNull()

                if (domainItem != null) {
                    navigateToFeatureMapScreen(
                        gisModel = json.encodeToString(domainItem),
                        featureItem = feature,
                        onNavigateForResult = onNavigateForResult
                    )
                }
            }
        }

        is GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent -> {
            updateSelectedDisplayGroupInReadOnlyMode(selectedDisplayGroup = event.selectedDisplayGroup)
        }

        is GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent -> {
            closeSelectedDisplayGroupInReadOnlyMode()
        }

        is GISFeatureItemScreenEvents.SetNonDisplayGroupErrorFieldScrollIndex -> {
            // A null UI state stays null, so the scroll index is recorded only once
            // edit-attributes state exists.
            _featureEditAttributesUIState.update {
                it?.copy(scrollIndex = event.index)
            }
        }

        is GISFeatureItemScreenEvents.SnackbarEvent -> _snackbarFlow.emit(
            GISFeatureItemScreenEvents.SnackbarEvent(event.message, event.type)
        )
    }
}
