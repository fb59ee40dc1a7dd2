package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How an equipment cost is charged.
 */
@Serializable
enum class EquipmentRateType {
    @SerialName("0")
    Hourly,

    @SerialName("1")
    Unit,
}
