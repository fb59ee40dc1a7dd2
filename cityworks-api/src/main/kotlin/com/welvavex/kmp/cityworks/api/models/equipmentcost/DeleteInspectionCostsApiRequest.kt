/*
 * Serializable request holding equipment cost ids and an estimated flag; both default to null.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import kotlinx.serialization.Serializable

@Serializable
data class DeleteInspectionCostsApiRequest(

    /** Equipment cost Ids  */
    var equipmentCostIds: MutableList<Int>? = null,

    var estimated: Boolean? = null
)
