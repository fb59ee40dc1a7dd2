/*
 * Holds a JSON request body for kotlinx.serialization, each property tied by SerialName to a fixed
 * key such as WorkOrderId or EntityUids; every property is nullable and defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, where encodeDefaults is false, properties still null are left out
 * of the encoded output.
 */
@Serializable
data class AddEntitiesApiRequest(
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,

    @SerialName("WorkOrderSid")
    var workOrderSid : Long? = null,

    @SerialName("EntityType")
    var entityType: String? = null,

    @SerialName("EntityUids")
    var entityUids: List<String>? = null,

    @SerialName("UpdateXY")
    var updateXY: Boolean? = null,

    @SerialName("Facility_Id")
    var facility_Id: String? = null,

    @SerialName("Level_Id")
    var level_Id: String? = null,
)
