package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A map extent.
 */
@Serializable
data class GISExtent(
    @SerialName("XMin")
    var xMin: Double? = null,
    @SerialName("YMin")
    var yMin: Double? = null,
    @SerialName("XMax")
    var xMax: Double? = null,
    @SerialName("YMax")
    var yMax: Double? = null,
    @SerialName("WKID")
    var wkid: Int? = null,
)
