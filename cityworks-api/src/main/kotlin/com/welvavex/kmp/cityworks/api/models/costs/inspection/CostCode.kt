package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A labor cost code (LaborCostApi.costCodes).
 */
@Serializable
data class CostCode(
    @SerialName("Code")
    var code: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Rate")
    var rate: Double? = null,
)
