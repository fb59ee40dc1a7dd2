package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for moving a work order to a new location.
 * All fields are optional.
 */
@Serializable
public data class MoveWorkOrderApiRequest(
    @SerialName("VcsWKID")
    var vcsWKID: Int? = null,

    @SerialName("WKID")
    var wkid: Int? = null,

    @SerialName("WKT")
    var wkt: String? = null,

    @SerialName("WorkOrderId")
    var workOrderId: Int? = null,

    @SerialName("X")
    var x: Double? = null,

    @SerialName("Y")
    var y: Double? = null
)
