/*
 * Models a serializable body for removing entities of one EntityType, listed by UID, from a work
 * order.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The work order is named twice, by a string WorkOrderId and a numeric WorkOrderSid, and both are
 * required.
 */
@Serializable
data class RemoveWorkOrderEntityPayload(
    @SerialName("EntityType") val entityType: String,
    @SerialName("EntityUids") val entityUids: List<String>,
    @SerialName("WorkOrderId") val workOrderId: String,
    @SerialName("WorkOrderSid") val workOrderSid: Long,
)
