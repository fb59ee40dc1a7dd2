/*
 * Holds a decoded response whose JSON "Value" object maps string keys to string values.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "Value" key leaves value null instead of failing decoding.
 */
@Serializable
data class CommentsByWorkOrderIdsApiResponse(
    @SerialName("Value")
    var value: Map<String, String>? = null
) : BaseApiResponse()
