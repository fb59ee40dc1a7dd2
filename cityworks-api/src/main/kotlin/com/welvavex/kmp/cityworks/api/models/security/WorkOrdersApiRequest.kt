/*
 * Serializable request body holding optional work order ids, encoded under the property name
 * itself.
 */
package com.welvavex.kmp.cityworks.api.models.security

import kotlinx.serialization.Serializable

@Serializable
data class WorkOrdersApiRequest(
    var workOrderIds: List<String>? = null
)
