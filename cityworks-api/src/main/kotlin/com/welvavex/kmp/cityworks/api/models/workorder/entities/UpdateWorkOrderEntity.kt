package com.welvavex.kmp.cityworks.api.models.workorder.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The UpdateWorkOrderEntity class represents the structure of an object used for updating a work order entity.
 * It contains various fields that store relevant information about the work order entity.

 * @property entityType String? Represents the entity type. Default value is null (Optional, with null default value)
 * @property entityUid String? Represents the entity unique identifier. Default value is null (Optional, with null default value)
 * @property workComplete Boolean? Represents the boolean value indicating if the work order is complete or not. Default value is null (Optional, with null default value)
 * @property workOrderId String? Represents the work order identifier. Default value is null (Optional, with null default value)
 * @property workOrderSid Long? Represents the work order SID. Default value is null (Optional, with null default value)
 */
@Serializable
class UpdateWorkOrderEntity(
    @SerialName("EntityType")
    var entityType: String? = null,

    @SerialName("EntityUid")
    var entityUid: String? = null,

    @SerialName("WorkComplete")
    var workComplete: Boolean? = null,

    @SerialName("WorkOrderId")
    var workOrderId: String? = null,

    @SerialName("WorkOrderSid")
    var workOrderSid: Long? = null,

    @SerialName("Facility_Id")
    var facility_Id: String? = null,

    @SerialName("Level_Id")
    var level_Id: String? = null,



)
