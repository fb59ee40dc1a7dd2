package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Adds labor costs to a service request.
 */
@Serializable
class AddRequestLaborCost(
    @SerialName("RequestId")
    var requestId: Int? = null,
) : LaborCostBase()
