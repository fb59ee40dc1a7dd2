/*
 * Serializable request body holding a list of work order ID strings.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldsApiRequest(
    var workOrderIds: List<String>
)
