package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A map point, as the Move services return it; the fields mirror the Move requests.
 */
@Serializable
data class GISPoint(
    @SerialName("X")
    var x: Double? = null,
    @SerialName("Y")
    var y: Double? = null,
    @SerialName("Z")
    var z: Double? = null,
    @SerialName("WKID")
    var wkid: Int? = null,
    @SerialName("VcsWKID")
    var vcsWKID: Int? = null,
    @SerialName("WKT")
    var wkt: String? = null,
)
