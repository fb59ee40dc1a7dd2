package com.welvavex.kmp.cityworks.api.models.costs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether a cost is an estimate or actual usage.
 */
@Serializable
enum class CostUsage {
    @SerialName("0")
    Actual,

    @SerialName("1")
    Estimated,
}
