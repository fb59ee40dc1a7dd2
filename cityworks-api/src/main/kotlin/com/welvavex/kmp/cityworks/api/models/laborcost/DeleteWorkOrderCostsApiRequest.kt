/*
 * Serializable request body with an optional estimated flag and an integer id list, both null by
 * default and sent under their property names.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

@Serializable
data class DeleteWorkOrderCostsApiRequest(
    var estimated: Boolean? = null,
    var laborCostIds: List<Int>? = null
)
