package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

/**
 * Request body for deleting equipment cost line items of a work order.
 * @property equipmentCostIds The array of equipment cost Ids
 * @property estimated (Optional) true if deleting an estimate
 */
@Serializable
data class DeleteWorkOrderCostsApiRequest(
    var equipmentCostIds: List<Int>? = null,
    var estimated: Boolean? = null
)
