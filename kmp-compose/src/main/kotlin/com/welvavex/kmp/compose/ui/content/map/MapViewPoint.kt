package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.MapGeometry

/**
 * Used to specify things that need to move the map's viewpoint.
 */
data class MapViewPoint (
    val geometry: MapGeometry?,
    val selectedDomainItemId: Long?,
    val shouldAddPadding: Boolean,
    val applySafeMaxScale: Boolean = false
)
