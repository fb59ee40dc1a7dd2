/*
 * Holds a serializable response whose "Value" maps string keys to lists of WOCustField, alongside
 * BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "Value" key decodes to null.
 */
@Serializable
data class CustomFieldsApiResponse(
    @SerialName("Value")
    var value: Map<String, List<WOCustField>>? = null
) : BaseApiResponse()
