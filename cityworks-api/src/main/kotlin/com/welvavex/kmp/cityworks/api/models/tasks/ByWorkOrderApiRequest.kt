package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The request to search for data that is associated with a work order.
 * @property workOrderIds The work order ids.
 * @property workOrderSids The work order sids.
 */
@Serializable
data class ByWorkOrderApiRequest(
    @SerialName("WorkOrderIds")
    var workOrderIds: List<String>? = null,
    @SerialName("WorkOrderSids")
    var workOrderSids: List<Long>? = null
)
