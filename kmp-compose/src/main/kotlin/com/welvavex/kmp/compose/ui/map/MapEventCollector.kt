/*
 * Handles each MapEvent collected from a flow by acting on the shared view model. Domain item
 * events set the map viewpoint, and GIS feature events only highlight a feature. A reset event
 * emits an empty viewpoint, and offline map download or cancel events launch their action on the
 * view model scope. Any other event type is only logged.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapActivityUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

internal class MapEventCollector(
  private val viewModel: DesktopMapViewModel,
  private val mapRepository: MapRepository,
  private val fileDependenciesHelperInterface: FileDependenciesHelperInterface
) : FlowCollector<MapEvent> {
  override suspend fun emit(value: MapEvent) {
    when (value) {
      is MapEvent.ViewDomainItemOnMapEvent -> {
        info("MapViewModel - ViewDomainItemOnMapEvent")
        this.viewModel.firstLoadSetInitialExtent = false
        // The item map is initialised before the lookup below, so the lookup reads the view
        // model's uiState after this call.
        this.viewModel.initDomainItemMap(
          domainItemId = value.domainItemId,
          uiState = viewModel.initSelectedMapActivityState() as MapActivityUiState,
          showDomainItemCard = value.showDomainItemCard,
          gisAssetModelString = null
        )

        // now set the view to the domain item
        val domainItems =
          this.viewModel.uiState.value.filteredDomainItemList
            .value
            ?.find {
              // Filtered items match on id; if nothing matches or the list is null, the child
              // branch runs instead.
              it.id == value.domainItemId
            }?.domainItem

        if (domainItems != null) {
          val geometry = domainItems.geometry
          if (geometry != null) {
            // If the parsed geometry is not a DesktopMapGeometry, the cast yields null and a
            // viewpoint with a null geometry is still emitted.
            val geom = MapGeometry.parseJsonGeometry(geometry = geometry)
            val desktopGeom = geom as? DesktopMapGeometry

            info("MapViewModel - ViewDomainItemOnMapEvent domainitemid ${value.domainItemId}")
            this.viewModel.platformMapUiState.updateMapViewPointFlow.emit(
              MapViewPoint(geometry = desktopGeom, selectedDomainItemId = value.domainItemId, shouldAddPadding = false)
            )
          }
        } else {
          // see if it was a child
          val childDomainItems = this.viewModel.uiState.value.childDomainItems.value
          // Flattens every parent's child list and matches the event id against internalid, not
          // id.
          val child =
            childDomainItems?.values?.flatten()?.find { it.domainItem.internalid == value.domainItemId }
          if (child != null) {
            // the child is only present in the graphics overlay, so find its graphic there
            // and set the view to its geometry
            val graphics = this.viewModel.platformMapUiState.childDomainItemGraphicsOverlay.value.graphics
            val domainItem = child.domainItem
            // Each graphic whose __id equals the child's internalid emits a viewpoint, so
            // duplicate ids emit more than once; no match emits nothing.
            for (graphic in graphics) {
              if (graphic.attributes["__id"] == domainItem.internalid) {
                val geom =
                  MapGeometry.create(
                    EsriWktUtils.convert(graphic.geometry),
                    EsriWktUtils.convert(
                      graphic.geometry
                        ?.spatialReference
                    )
                  )

                // When MapGeometry.create returns null, no viewpoint is emitted for this graphic.
                if (geom != null) {
                  this.viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(geometry = geom, selectedDomainItemId = value.domainItemId, shouldAddPadding = false)
                  )
                }
              }
            }
          }
        }
      }
      is MapEvent.ViewGisFeatureItemOnMapEvent -> {
        info("MapViewModel - ViewGisFeatureItemOnMapEvent")
        // only highlights the gis feature, the extent is not changed
        value.gisFeatureGeometry?.let {
          val mapGeom = MapGeometry.parseJsonGeometry(it)
          this.viewModel.highlightGISFeature(value.gisFeatureId, mapGeom as? DesktopMapGeometry)
        }
      }
      is MapEvent.ResetActivityViewOnMapEvent -> {
        info("MapViewModel - ResetActivityViewOnMapEvent")
        // Null geometry and null selection form the reset viewpoint.
        this.viewModel.platformMapUiState.updateMapViewPointFlow.emit(
          value = MapViewPoint(geometry = null, selectedDomainItemId = null, shouldAddPadding = false)
        )
      }
      is MapEvent.CancelDownloadOfflineMapArea -> {
        info("MapViewModel","CancelDownloadOfflineMapArea Event")
        // Launching returns at once, so emit does not wait for the cancellation, which runs on
        // Dispatchers.Default within viewModelScope.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
          CancelOfflineMapDownloadAction(mapRepository, value, viewModel)()
        }
      }
      is MapEvent.DownloadOfflineMapArea -> {
        info("MapViewModel","DownloadOfflineMapArea Event")
        // Same pattern as cancel: the download runs detached from this collector.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
          DownloadOfflineMapAction(value, mapRepository, fileDependenciesHelperInterface, viewModel)()
        }
      }
      else -> {
        info("MapViewModel - Unknown Event")
      }
    }
  }
}
