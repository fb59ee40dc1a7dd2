package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Moves an inspection to a new location.
 */
@Serializable
data class MoveInspectionApiRequest(
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
    @SerialName("VcsWKID")
    var vcsWKID: Int? = null,
    @SerialName("WKID")
    var wkid: Int? = null,
    @SerialName("WKT")
    var wkt: String? = null,
    @SerialName("X")
    var x: Double? = null,
    @SerialName("Y")
    var y: Double? = null,
)
