/*
 * Serializable response extending BaseApiResponse, carrying a map of string keys to WOCustField
 * lists.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldsApiResponse(
    @SerialName("Value") var value: Map<String, List<WOCustField>>? = null
) : BaseApiResponse()
