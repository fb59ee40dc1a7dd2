package com.welvavex.kmp.cityworks.api.models.materialcost

import kotlinx.serialization.Serializable

/**
 * Both fields default to null and can be set after construction.
 */
@Serializable
data class DeleteWorkOrderCostsApiRequest(
    var estimated: Boolean? = null,

    /**
     * The Work Order Cost IDs of the Work Order Costs to be deleted.
     */
    var materialCostIds: List<Int>? = null
)
