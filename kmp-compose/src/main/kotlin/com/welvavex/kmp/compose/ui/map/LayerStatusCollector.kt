/*
 * Watches a flow of maps and starts the domain item layer load once a map is LOADED while no
 * domain item overlay exists. Null maps are ignored. A loaded map triggers the load at once, and
 * any other map gets a load status listener instead. The load is launched on the supplied scope,
 * so emit does not wait for it.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.welvavex.kmp.util.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class LayerStatusCollector(
    private val desktopMapUIState: DesktopMapUiState,
    private val scope: CoroutineScope,
    private val loadMapLayers : suspend () -> Unit ): FlowCollector<ArcGISMap?> {
        override suspend fun emit(arcGISMap: ArcGISMap?) {
        if (arcGISMap != null) {
            if(arcGISMap.loadStatus!=LoadStatus.LOADED) {
                val loadStatusProperty = arcGISMap.loadStatusProperty()
                loadStatusProperty?.addListener { 
                    _ , _, newValue ->
                    if (newValue == LoadStatus.LOADED) {
                        // The overlay is checked when the status changes, not when the listener is
                        // added, so an overlay created in between prevents another load.
                        if(desktopMapUIState.domainItemGraphicalOverlayFlow.value == null) {
                            scope.launch {
                                debug("attempt to load domain item layers")
                                loadMapLayers()
                            }
                        }
                    } else {
                        debug("load status ---  " + newValue)
                    }
                }
                
            }
            else{
                if(desktopMapUIState.domainItemGraphicalOverlayFlow.value == null) {
                    scope.launch {
                        debug("attempt to load domain item layers")
                        loadMapLayers()
                    }
                }
            }
        }
    }
    }
