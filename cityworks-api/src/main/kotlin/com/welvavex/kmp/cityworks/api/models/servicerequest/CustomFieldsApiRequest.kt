/*
 * Serializes a request body holding a required list of integer requestIds.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldsApiRequest(
    val requestIds: List<Int>
)
