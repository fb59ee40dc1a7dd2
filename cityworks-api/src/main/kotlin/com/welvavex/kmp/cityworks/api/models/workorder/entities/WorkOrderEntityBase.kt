package com.welvavex.kmp.cityworks.api.models.workorder.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields every work order and service request entity has.
 */
@Serializable
open class WorkOrderEntityBase(
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntitySid")
    var entitySid: Int? = null,
    @SerialName("EntityUid")
    var entityUid: String? = null,
    @SerialName("Address")
    var address: String? = null,
    @SerialName("Location")
    var location: String? = null,
    @SerialName("ObjectId")
    var objectId: Long? = null,
    @SerialName("WorkComplete")
    var workComplete: Boolean? = null,
    @SerialName("X")
    var x: Double? = null,
    @SerialName("Y")
    var y: Double? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null,
    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,
)
