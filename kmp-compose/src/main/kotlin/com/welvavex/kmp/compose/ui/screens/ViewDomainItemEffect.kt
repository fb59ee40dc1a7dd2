package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * A class that handles the effect of viewing a domain item on the map.
 *
 * @property mapViewModel The viewmodel responsible for managing the map's state and
 *                                 interactions.
 * @property domainItemId The ID of the domain item to be viewed (can be null).
 *
 */
internal class ViewDomainItemEffect(
    private val mapViewModel: MapViewModel,
    private val domainItemId: Long?
) {
    /**
     * Executes the effect of viewing a domain item.
     *
     * This function dispatches a [MapEvent.ViewDomainItemOnMapEvent] to the [mapViewModel] if the
     * current map mode is [MapMode.FEATURE_SELECTION_MODE].
     */
    suspend fun run() {
        // Outside feature selection mode nothing is sent and domainItemId is not read.
        if (mapViewModel.uiState.value.mapMode.value == MapMode.FEATURE_SELECTION_MODE) {
            // domainItemId must be non-null whenever the mode is feature selection; a null id
            // throws NullPointerException here.
            mapViewModel.onMapEvent(
                MapEvent.ViewDomainItemOnMapEvent(
                    domainItemId = domainItemId!!
                )
            )
        }
    }
}
