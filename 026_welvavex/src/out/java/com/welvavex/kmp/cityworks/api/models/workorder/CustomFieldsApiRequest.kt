/*
 * Serializable request body holding a required, non-null list of work order id strings.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldsApiRequest(
    var workOrderIds: List<String>
)
