package com.welvavex.data.repository.map

import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared by the map screens that search GIS features: [shouldClearCache] turns true when a GIS
 * feature was created or edited, so cached search results are dropped, until [resetClearCache].
 */
class SearchManager(private val mapRepository: MapRepository) {
    val shouldClearCache: MutableStateFlow<Boolean> = MutableStateFlow(false)

    fun resetClearCache() {
        shouldClearCache.value = false
    }
}

/** A platform map holder (for platforms that keep one map view alive between screens); none on the desktop. */
interface MapHolderInterface {
    fun isMapSetToMapView(): Boolean

    fun setMapToTempInstance()
}
