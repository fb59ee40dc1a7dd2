/*
 * Serializable result pairing position metadata with optional facility and level identifiers, each
 * of which may be null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.PositionMetaData
import kotlinx.serialization.Serializable

@Serializable
data class GeometryResult(
    val positionMetaData: PositionMetaData?,
    val facilityId: String?,
    val levelId: String?
)
