package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

/**
 * Both fields are optional and default to null when constructed.
 */
@Serializable
data class DeleteInspectionCostsApiRequest(
    //Estimated
    var estimated: Boolean? = null,

    //Labor cost ids to delete
    var laborCostIds: List<Int>? = null,
)
