/*
 * Defines a serializable request payload that names a work order by its ID, SID, entity type and
 * template ID.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the four properties has a default, so each JSON key must be present when decoding.
 */
@Serializable
data class CreateWOFromWorkOrder(
    @SerialName("EntityType")
    var entityType: String,

    @SerialName("WorkOrderId")
    var workOrderId: String,

    @SerialName("WorkOrderSid")
    var workOrderSid: Long,

    @SerialName("WOTemplateId")
    var woTemplateId: String
) : PostWorkOrderBase()
