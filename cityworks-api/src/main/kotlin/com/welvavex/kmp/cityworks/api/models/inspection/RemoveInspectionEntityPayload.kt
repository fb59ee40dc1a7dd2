package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Removes entities from an inspection.
 */
@Serializable
data class RemoveInspectionEntityPayload(
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntityUids")
    var entityUids: List<String>? = null,
    @SerialName("InspectionId")
    var inspectionId: Int? = null,
)
