/*
 * Holds work order parameters as a serializable class, with each property written under the JSON
 * key named in its SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key; under Json's default
 * settings, properties still at their defaults are omitted when encoding.
 */
@Serializable
data class WorkOrderEntities(
    @SerialName("GetGisData") var getGisData: Boolean = false,
    @SerialName("WorkOrderId") var workOrderId: String? = null,
    @SerialName("WorkOrderIds") var workOrderIds: List<String>? = null,
    @SerialName("WorkOrderSids") var workOrderSids: List<Long>? = null
)
