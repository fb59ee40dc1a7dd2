/*
 * Starts layer loading once an emitted map is loaded, but only while the domain item overlay flow
 * is still null. A map that is already loaded triggers loading at once. Otherwise a listener on
 * its load status property waits for LOADED. Null maps are ignored.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.welvavex.kmp.util.debug
import javafx.beans.value.ObservableValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * FlowCollector for ArcGISMap load status changes.
 * Observes map load status and triggers layer loading when map is ready.
 */
class DesktopMapLoadCollector(
    private val desktopMapUIState: DesktopMapUiState,
    private val scope: CoroutineScope,
    private val loadMapLayers: suspend () -> Unit,
) : FlowCollector<ArcGISMap?> {
    override suspend fun emit(map: ArcGISMap?) {
        if (map != null) {
            if (map.loadStatus != LoadStatus.LOADED) {
                // A listener is added on every emission of a map that is not yet loaded, so
                // re-emitting such a map attaches further listeners.
                map.loadStatusProperty()?.addListener { observable, oldStatus, newStatus ->
                    onLoadStatusChanged(desktopMapUIState, scope, loadMapLayers, observable, oldStatus, newStatus)
                }
            } else if (desktopMapUIState.domainItemGraphicalOverlayFlow.value == null) {
                scope.launch { loadMapLayers() }
            }
        }
    }

    private fun onLoadStatusChanged(
        desktopMapUIState: DesktopMapUiState,
        scope: CoroutineScope,
        loadMapLayers: suspend () -> Unit,
        observable: ObservableValue<out LoadStatus>,
        oldStatus: LoadStatus?,
        newStatus: LoadStatus?,
    ) {
        if (newStatus == LoadStatus.LOADED) {
            // The overlay check is repeated when the status changes, because layers may have been
            // loaded between attaching the listener and this callback.
            if (desktopMapUIState.domainItemGraphicalOverlayFlow.value == null) {
                scope.launch {
                    loadMapLayers.invoke()
                }
            }
        } else {
            // Any status other than LOADED, failure included, is only logged, and nothing here
            // retries the load.
            debug("load status ---  $newStatus")
        }
    }
}
