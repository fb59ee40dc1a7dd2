/*
 * Carries one labor cost entry: its amount, cost code, description and numeric id, each of them
 * optional.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a JSON object that lacks any of these keys still decodes.
 */
@Serializable
data class LaborCostDetail(
    @SerialName("Cost")
    val cost: Double? = null,
    @SerialName("CostCode")
    val costCode: String? = null,
    @SerialName("Description")
    val description: String? = null,
    @SerialName("LaborCostId")
    val LaborCostId: Int? = null
)
