package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, and default Json settings leave such fields out of the output.
 */
@Serializable
data class WorkOrderCostsByWorkOrderApiRequest(
    //Set to true to only include work orders using estimated costs.
    var estimated: Boolean? = null,

    //Array list of WorkOrderIds to search for.
    var workOrderIds: List<String>? = null,

    //Array list of WorkOrderSids to search for.
    var workOrderSids: List<Long>? = null

)
