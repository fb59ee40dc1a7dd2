/*
 * Carries out one screen event against a GISFeatureItemViewModel when invoked, as each instance
 * holds a single event and its navigation callbacks from construction. Both zoom events serialize
 * a GIS asset model to JSON with getJson() and pass it, with a feature item, to
 * navigateToFeatureMapScreen. Locate and directions need the view model's geometry and show a
 * warning snackbar without it. The other events update display-group state, the edit-attributes UI
 * state or the snackbar flow.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.getJson
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.update
import kotlinx.serialization.encodeToString

class GISFeatureItemViewModelRaiseEvent1(
    private val event: GISFeatureItemScreenEvents,
    private val viewModel: GISFeatureItemViewModel,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val onNavigate: (String) -> Unit
) {
    /**
     * Suspending, because navigateForResult-based navigation and the snackbar emit are suspend
     * calls made directly from here.
     */
    suspend operator fun invoke() {
        when (event) {
            is GISFeatureItemScreenEvents.ZoomEvent -> {
                // Zoom is skipped with no message when the feature has no attributes, unlike
                // locate and directions, which warn the user.
                if (!viewModel.featureAttributes.isNullOrEmpty()) {
                    //create GisAsStringJSON
                    val gisAssetModelString = getJson().encodeToString(
                        viewModel.createGisAssetModel(
                            viewModel.mapLayerName,
                            viewModel.featureItem
                        )
                    )
                    // Zooms to the view model's own feature, while the hierarchy zoom below uses
                    // the feature carried in the event.
                    viewModel.navigateToFeatureMapScreen(
                        gisAsStringJson = gisAssetModelString,
                        featureItem = viewModel.featureItem,
                        onNavigateForResult = onNavigateForResult
                    )
                }
            }

            is GISFeatureItemScreenEvents.LocateEvent -> {
                // The let block's value is the Unit returned by onNavigate, which is never null,
                // so the elvis branch runs only when there is no geometry.
                viewModel.gisFeatureGeometry?.let {
                    // Builds the route in two passes: first the feature id is added to the base
                    // path, then the geometry is added to that result.
                    val uri = addQueryParamToRoutePath(
                        "/gis-feature-advance-locate-map-view",
                        "gisFeatureId",
                        viewModel.gisFeatureId
                    )
                    // The geometry is sent as formatted JSON text in a query parameter, so the
                    // destination screen reads it from the route.
                    val gisFeatureGeometry =
                        viewModel.gisFeatureGeometry?.formatJsonGeometry() ?: ""
                    onNavigate.invoke(
                        addQueryParamToRoutePath(
                            uri,
                            "gisFeatureGeometry",
                            gisFeatureGeometry
                        )
                    )
                }
                    ?: viewModel.showSnackBarMessage(
                        text(SharedRes.strings.missing_destination_geometry),
                        SnackbarType.WARNING
                    )
            }

            is GISFeatureItemScreenEvents.DirectionsEvent -> {
                viewModel.gisFeatureGeometry?.let {
                    // The non-null geometry and the view model's map helper go to the shared
                    // driving-directions launcher.
                    launchDrivingDirections(it, viewModel.mapHelperInterface)
                }
                    ?: viewModel.showSnackBarMessage(
                        text(SharedRes.strings.missing_destination_geometry),
                        SnackbarType.WARNING
                    )
            }

            is GISFeatureItemScreenEvents.OpenInWebAppEvent -> {
                viewModel.openInWebAppAction(event.localUriHandler)
            }

            is GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent -> {
                val gisFeatureItem: FeatureItem? = event.featureItem
                // A null feature item ends invoke early, so no JSON is built and no navigation
                // happens.
                if (gisFeatureItem == null) return
                //create GisAsStringJSON
                val gisAssetModelString =
                    getJson().encodeToString(
                        viewModel.createGisAssetModel(gisFeatureItem)
                    )

                //navigate to the feature map screen
                viewModel.navigateToFeatureMapScreen(
                    gisAsStringJson = gisAssetModelString,
                    featureItem = gisFeatureItem,
                    onNavigateForResult = onNavigateForResult
                )
            }

            is GISFeatureItemScreenEvents.OnDisplayGroupSelectedEvent -> viewModel.updateSelectedDisplayGroupInReadOnlyMode(
                event.selectedDisplayGroup
            )
            is GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent -> viewModel.closeSelectedDisplayGroupInReadOnlyMode()
            is GISFeatureItemScreenEvents.SetNonDisplayGroupErrorFieldScrollIndex -> {
                // update applies the change atomically; when the state is null, copy is skipped
                // and the state stays null, so the scroll index is dropped.
                viewModel._featureEditAttributesUIState.update {
                    it?.copy(
                        nonDisplayGroupErrorFieldScrollIndex = event.index
                    )
                }
            }
            is GISFeatureItemScreenEvents.SnackbarEvent -> {
                // A new SnackbarEvent is built from the incoming event's message and type before
                // it is emitted.
                viewModel._snackbarFlow.emit(GISFeatureItemScreenEvents.SnackbarEvent(event.message , event.type))
            }
        }
    }
}
