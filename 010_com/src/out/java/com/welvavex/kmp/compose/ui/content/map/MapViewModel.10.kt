package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel(
    private val connectivityUtil: ConnectivityUtil
) : ViewModel() {
    private val _uiState = MutableStateFlow(CommonMapUiState(mapInitUiState = MapInitUiState()))

    // Navigates to the advanced locate view for the selected GIS feature, or warns
    // when the feature has neither an id nor a geometry.
    fun onAdvancedLocate(onNavigate: (String) -> Unit) {
        val gisAssetModel: GisAssetModel? = _uiState.value.gisAssetModel
        val gisFeatureId = gisAssetModel?.featureId
        val gisFeatureGeometry = gisAssetModel?.geometry
        // The warning is shown only when both the id and the geometry are missing; if either one
        // is present, the navigation branch runs.
        if (gisFeatureId == null && gisFeatureGeometry == null) {
            onMapEvent(
                MapEvent.ShowSnackBar(
                    SharedRes.strings.missing_destination_geometry.text(),
                    SnackbarType.WARNING
                )
            )
        } else {
            onNavigate(
                "/gis-feature-advance-locate-map-view"
                    .addQueryParamToRoutePath("gisFeatureId", gisFeatureId.toString())
                    .addQueryParamToRoutePath("gisFeatureGeometry", gisFeatureGeometry!!)
            )
        }
    }

    // When there is no connection, opens the downloaded offline area of the selected web map.
    suspend fun setOfflineMapWhenOffline() {
        // Connectivity is read once, when this is called, so a later change in connection state
        // does not run this again.
        val isOnline = connectivityUtil.isConnected().value
        if (!isOnline) {
            val selectedWebMapUiState = _uiState.value.selectedWebMapUiState.value
            val webMapId = selectedWebMapUiState?.selectedWebMapId
            val selectedOfflineMap =
                getOfflineMapsAreasList().find { it.downloaded && it.webMapId == webMapId }
            // If nothing matches or the area has no portal item id, nothing is opened.
            selectedOfflineMap?.portalItemId?.let { portalItemId ->
                onClickOfflineMapArea(portalItemId)
            }
        }
    }
}
