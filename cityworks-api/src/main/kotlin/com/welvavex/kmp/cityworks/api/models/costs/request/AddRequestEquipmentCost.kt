/*
 * Equipment-cost payload that adds a request identifier, serialized as RequestId, to the fields
 * inherited from EquipmentCostBase.
 */
package com.welvavex.kmp.cityworks.api.models.costs.request

import com.welvavex.kmp.cityworks.api.models.costs.inspection.EquipmentCostBase
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * requestId defaults to null, so an instance can be built without one.
 */
@Serializable
data class AddRequestEquipmentCost(
    @SerialName("RequestId")
    var requestId: Int? = null
) : EquipmentCostBase()
