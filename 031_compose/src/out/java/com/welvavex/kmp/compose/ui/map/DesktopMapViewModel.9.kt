/*
 * Desktop map view model that places the highlighted application item as a graphic on its own
 * overlay and publishes the list of selectable map layers. makeApplicationGraphicsOverlay creates
 * or reuses the overlay kept in platformMapUiState. addApplicationToGraphicOverlay only works
 * after that overlay exists: it projects the item into the map's spatial reference and records the
 * resulting extent. setMapLayers merges operational layers, domain overlays and the project
 * overlay into one layer map for the UI state.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.ebuilder.ApplicationRenderer
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

/**
 * The overlay, map and domain overlays are shared between methods only through platformMapUiState.
 */
actual class DesktopMapViewModel : MapViewModel(), KoinComponent {
    private val platformMapUiState: DesktopMapUiState = DesktopMapUiState()

    /**
     * Set to lock while the application graphic highlight is updated
     */
    private val mutex = Mutex()

    /**
     * Create the GeoView overlay for application layer
     */
    private suspend fun makeApplicationGraphicsOverlay(): GraphicsOverlay? {
        // When the application layer is hidden, null is returned and any cached overlay is left
        // unchanged.
        if (!mapRepository.shouldShowApplicationLayer()) {
            return null
        }
        // The cached overlay is reused, so repeated calls never stack a second overlay; only the
        // first call stores a new one.
        val overlay = if (platformMapUiState.applicationGraphicOverlay.value == null)
            GraphicsOverlay().also {
                platformMapUiState.applicationGraphicOverlay.value = it
            } else platformMapUiState.applicationGraphicOverlay.value
        // The renderer is reapplied on every call, also to a reused overlay; the helper cast fails
        // with ClassCastException for a non-desktop helper.
        val renderer = ApplicationRenderer.renderer.let {
            (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(it, it)
        }
        overlay?.renderer = renderer
        return overlay
    }

    private suspend fun MapViewModel.addApplicationToGraphicOverlay(
        map: ArcGISMap?
    ): MapGeometry? {
        // Checked before locking, so this returns null until makeApplicationGraphicsOverlay has
        // created the overlay.
        if (platformMapUiState.applicationGraphicOverlay.value == null) return null

        // The lock keeps concurrent calls from interleaving the graphic add with the
        // applicationExtent write.
        return mutex.withLock {
            // without a map spatial reference the overlay cannot be updated yet
            val spatialReference = map?.spatialReference ?: return@withLock null

            // first get the application geoView area geometry for the current application item
            // get current item and project to match map spatial reference
            val item = highlightApplicationItem ?: return@withLock null
            val itemGeometry = applicationRepository.getApplicationMapGeometry(item)

            // Projection targets the map's reference in the form produced by EsriWktUtils; a null
            // result is logged and yields null.
            val projectedGeometry = mapRepository.mapHelperInterface
                .project(itemGeometry, EsriWktUtils.convert(spatialReference)) as DesktopMapGeometry?

            if (projectedGeometry == null) {
                errorLog("Cannot project $itemGeometry to spatial reference $spatialReference")
                return@withLock null
            }

            // add graphic to graphics overlay
            val attributes = mapOf<String, Any>("__id" to item, "__selected" to false)
            val graphic = Graphic(projectedGeometry.nativeGeometry, attributes)
            // Graphics are appended and never cleared here, so each call adds one more graphic.
            platformMapUiState.applicationGraphicOverlay.value?.graphics?.add(graphic)

            // set the current application extent
            applicationExtent = MapGeometry.create(
                projectedGeometry.geometry,
                EsriWktUtils.convert(spatialReference)
            )
            // The same extent is both stored and returned, in the map's spatial reference.
            return@withLock applicationExtent
        }
    }

    override suspend fun setMapLayers() {
        // Keyed by layer id, so a later entry with the same id replaces an earlier one.
        val updatedMapLayers = mutableMapOf<String, MapLayerSelectionModel>()
        // Running zIndex counter: if addMapLayers returns 3, the first domain overlay gets zIndex
        // 3 and the next gets 4.
        var layerCounting = 0

        (platformMapUiState.mapFlow.value as ArcGISMap?)?.operationalLayers?.also {
            layerCounting = addMapLayers(updatedMapLayers, layerCounting, it, true)
        }

        (platformMapUiState.domainItemGraphicalOverlayFlow.value as Map<MapLayerDomainModel, GraphicsOverlay>?)?.forEach { overlay ->
            val isCurrentClassificationLayer =
                mapRepository.isMapLayerForCurrentClassification(overlay.key.id)
            val shouldShowControl = isCurrentClassificationLayer
            // The control is shown only for the current classification's layer.
            val isVisible = isLayerVisible(overlay.key.id, shouldShowControl, true)

            // Caption and layerName use entityType, falling back to gisLayerName when it is null
            // or empty, then to "".
            updatedMapLayers[overlay.key.id] = MapLayerSelectionModel(
                caption = (if (overlay.key.entityType.isNullOrEmpty()) overlay.key.gisLayerName else overlay.key.entityType) ?: "",
                layerName = (if (overlay.key.entityType.isNullOrEmpty()) overlay.key.gisLayerName else overlay.key.entityType) ?: "",
                id = overlay.key.id,
                isVisible = isVisible,
                isSearchable = isLayerSearchable(
                    overlay.key.id,
                    shouldShowControl,
                    true
                ),
                shouldShowControl = shouldShowControl,
                zIndex = layerCounting++
            )
            // The native overlay visibility is kept in step with the computed flag.
            overlay.value.isVisible = isVisible
        }

        platformMapUiState.applicationGraphicOverlay.value?.let {
            // Added whenever the overlay exists, under the fixed key "Project" with zIndex 0
            // rather than a counter value; its id is the highlighted item or "".
            updatedMapLayers["Project"] = MapLayerSelectionModel(
                caption = "Project",
                layerName = "Project",
                id = highlightApplicationItem ?: "",
                isVisible = true,
                isSearchable = true,
                shouldShowControl = true,
                zIndex = 0
            )
        }
        // The whole map is replaced at once, so observers receive a single update.
        uiState.value.mapLayers.value = updatedMapLayers
    }

    companion object
}
