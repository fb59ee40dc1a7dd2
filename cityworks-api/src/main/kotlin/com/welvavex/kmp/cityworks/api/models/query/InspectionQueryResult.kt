package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The inspection fields that an inspection query returns.
 */
@Serializable
data class InspectionQueryResult(
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
    @SerialName("Status")
    var status: String? = null,
)
