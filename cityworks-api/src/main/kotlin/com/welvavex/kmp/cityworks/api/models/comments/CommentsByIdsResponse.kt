package com.welvavex.kmp.cityworks.api.models.comments

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Comments by IDs response.
 */
@Serializable
data class CommentsByIdsResponse(
    @SerialName("Value") var value: Map<String, List<CommentRecord>>? = null
) : BaseApiResponse()
