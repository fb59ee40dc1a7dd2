/*
 * Extends the shared map view model for desktop and turns layer loading, domain item lists and map
 * mode into camera requests emitted on platformMapUiState.updateMapViewPointFlow. A combined flow
 * waits until layers are loaded and both item lists are non-null, draws the child items, then
 * picks a target by mode: the drawn extent, a parent envelope, or just the highlighted item. The
 * combined flow is started eagerly in viewModelScope and runs for that scope's lifetime. A second
 * coroutine passes base map changes to a zoom handler.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

class DesktopMapViewModel : MapViewModel(), KoinComponent {

    companion object

    private var extent: DesktopMapGeometry? = null

    /**
     * Listening to `mapLayersLoaded`, the filtered and child domain item lists and the map mode.
     * Sets up zoom to extent once the map layers are loaded, with various view handling if in
     * ADD_CHILD_MAP_MODE / VIEW_ASSOCIATED_ASSETS_MODE mode to show parent and child domain items.
     * Also collects the selected base map.
     */
    private fun setupZoomToExtentForDomainItemMapMode(
    ){
        //Setup new zoom to extent function which listens to uiState
        combine(
            mapLayersLoaded,
            uiState.value.filteredDomainItemList,
            uiState.value.childDomainItems,
            uiState.value.mapMode
        ){ mapLayersLoaded, filteredDomainItemList, childDomainItems, mapMode ->
            if(
                mapLayersLoaded
                &&
                filteredDomainItemList != null
                &&
                childDomainItems != null
            ){
                // Cleared on every ready emission, not only the first, so once inputs are ready
                // this flag stays false.
                firstLoadSetInitialExtent = false
                // Runs before the mode switch, so child items are drawn in every mode, including
                // those that emit nothing; the returned extent may be null.
                val newExtent = addChildDomainItemsToGraphicOverlay()
                when(mapMode){
                    MapMode.VIEW_ASSETS_MODE -> {
                        newExtent?.let {
                            // Selected child ids are read from uiState when this emits, not taken
                            // from the combined inputs.
                            platformMapUiState.updateMapViewPointFlow.emit(MapViewPoint(it, uiState.value.selectedChildDomainItemIds, true))
                        }
                    }
                    MapMode.DOMAIN_ITEM_MAP_MODE -> {
                        // A null highlight pair gives false here, so the parent geometry is used
                        // only when its second value is true.
                        val parentExtentEnv = createEnvelopeForParentAndChildDomainItems(
                            zoomToParentGeom = defaultHighlightDomainItem?.second == true
                        )

                        // Records whether a viewpoint with geometry was emitted, so the fallback
                        // below runs only when the envelope was null, had no native geometry, or
                        // was empty.
                        var yoyo = false

                        parentExtentEnv?.let {
                            it.nativeGeometry?.let {
                                if(!it.isEmpty) {
                                    val env = it.extent
                                    // A single point at (10, 20) gives an envelope of width 0.0
                                    // and height 0.0, so the flag is true; a null extent gives
                                    // false.
                                    val onlyPointGeometry =
                                        env != null && env.width == 0.0 && env.height == 0.0

                                    platformMapUiState.updateMapViewPointFlow.emit(
                                        MapViewPoint(
                                            parentExtentEnv,
                                            defaultHighlightDomainItem?.first?.let {
                                                listOf(it)
                                            },
                                            true,
                                            onlyPointGeometry
                                        )
                                    )
                                    yoyo = true
                                }
                            }
                        }

                        // The fallback sends no geometry, only the highlighted id, with the third
                        // argument false.
                        if(
                            !yoyo
                            &&
                            defaultHighlightDomainItem != null
                        ){
                            platformMapUiState.updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    null,
                                    defaultHighlightDomainItem?.first?.let { listOf(it) },
                                    false
                                )
                            )
                        }
                    }
                    MapMode.VIEW_ASSOCIATED_ASSETS_MODE,
                    MapMode.ADD_CHILD_MAP_MODE -> {

                        // A null native geometry also falls back, since null == false is false;
                        // the drawn extent is used instead.
                        val parentExtentEnv = createEnvelopeForParentAndChildDomainItems(
                            zoomToParentGeom = true
                        )?.takeIf { it.nativeGeometry?.isEmpty == false } ?: newExtent
                        // When both the envelope and the drawn extent are null, no viewpoint is
                        // emitted.
                        if(parentExtentEnv != null) {
                            platformMapUiState.updateMapViewPointFlow.emit(
                                MapViewPoint(
                                    parentExtentEnv,
                                    null,
                                    true,
                                    (uiState.value.childDomainItems.value?.values?.flatten()?.size ?: 0) <= 1
                                )
                            )
                        }
                    }
                    else -> {
                        //Do Nothing
                    }
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

        // collectLatest cancels a still-running handler call when a newer base map arrives.
        viewModelScope.launch {
            selectedBaseMap.collectLatest(zoomToExtentOnBaseMapChange(
                mapViewModel = this@DesktopMapViewModel
            ))
        }
    }

}
