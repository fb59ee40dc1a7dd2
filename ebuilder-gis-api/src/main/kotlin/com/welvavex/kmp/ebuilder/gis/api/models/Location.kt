/*
 * Defines a serializable location record that builds a geometry string by prefixing the location
 * text with its SRID, plus two string constants.
 */
package com.welvavex.kmp.ebuilder.gis.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In JSON the id uses the key locationId, and a missing srid becomes 3857. For example, srid 4326
 * with location L gives "4326;L".
 */
@Serializable
data class Location(
    @SerialName("locationId")
    val id: Long,
    val location: String,
    val entityId: String,
    val type: String,
    val entityType: String? = null,
    val name: String,
    val srid: Int = 3857,
) {
    // An srid of 0 is written with the default 3857 instead.
    fun toGeometry(): String = if (srid == 0) "3857;$location" else "$srid;$location"
}

const val LOCATION_TYPE_PROCESS: String = "eb.process.instance"
const val LOCATION_TYPE_PROJECT: String = "eb.project"
