/*
 * Serializable request body holding a nullable list of labor cost ids, null by default.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestCostsApiRequest (
  var laborCostIds: List<Int>? = null,
)
