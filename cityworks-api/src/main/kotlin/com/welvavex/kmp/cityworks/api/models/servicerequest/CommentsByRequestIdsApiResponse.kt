/*
 * Models a serialized response whose "Value" field maps integer keys to strings, on top of the
 * shared base response.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If "Value" is absent, value keeps its null default.
 */
@Serializable
data class CommentsByRequestIdsApiResponse(
    @SerialName("Value")
    var value: Map<Int, String>? = null
) : BaseApiResponse()
