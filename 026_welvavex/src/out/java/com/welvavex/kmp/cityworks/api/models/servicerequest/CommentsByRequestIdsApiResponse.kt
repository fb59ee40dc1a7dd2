/*
 * Deserializes a JSON response whose "Value" object maps integer keys to strings.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "Value" leaves the map null rather than empty.
 */
@Serializable
data class CommentsByRequestIdsApiResponse(
    @SerialName("Value")
    var value: Map<Int, String>? = null
) : BaseApiResponse()
