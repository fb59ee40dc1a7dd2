/*
 * Serializable payload with entity type, work order id and sid, and template id, written under the
 * PascalCase JSON keys set by SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any of the four keys is missing.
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
    var woTemplateId: String) : PostWorkOrderBase() {
}
