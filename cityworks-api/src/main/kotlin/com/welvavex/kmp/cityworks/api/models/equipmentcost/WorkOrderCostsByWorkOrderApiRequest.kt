/*
 * Serializable request data holding an optional flag and two optional identifier lists.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys absent from the input decode as null.
 */
@Serializable
data class WorkOrderCostsByWorkOrderApiRequest(
    var estimated: Boolean? = null,
    var workOrderIds: List<String>? = null,
    var workOrderSids: List<Long>? = null
)
