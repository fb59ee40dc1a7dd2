/*
 * Kotlinx-serializable request body carrying a list of equipment cost ids and an estimated flag;
 * both fields default to null.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestCostsApiRequest(

    var equipmentCostIds: MutableList<Int>? = null,

    // Nullable = yes
    var estimated: Boolean? = null
)
