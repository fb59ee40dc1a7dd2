/*
 * Describes a map view target: optional geometry and selected item ids, padding and safe-max-scale
 * flags, and an optional application id.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.map.MapGeometry

data class MapViewPoint(
    val geometry: MapGeometry?,
    val selectedDomainItemIds: List<Long>?,
    val shouldAddPadding: Boolean,
    val applySafeMaxScale: Boolean = false,
    val selectedApplicationId: String? = null
)
