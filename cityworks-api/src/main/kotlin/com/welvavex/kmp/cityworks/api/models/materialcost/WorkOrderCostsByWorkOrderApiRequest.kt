/*
 * Serializable request carrying work order IDs and an optional estimated flag, both defaulting to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.materialcost

import kotlinx.serialization.Serializable

@Serializable
data class WorkOrderCostsByWorkOrderApiRequest(
  var estimated: Boolean? = null,
  var workOrderIds: List<String>? = null,
)
