/*
 * Serializes a list of integer request ids under the JSON key "requestIds".
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldsApiRequest(
    val requestIds: List<Int>,
)
