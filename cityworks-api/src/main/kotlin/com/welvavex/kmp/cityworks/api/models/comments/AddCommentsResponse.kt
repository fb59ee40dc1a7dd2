/*
 * Reply to adding comments: BaseApiResponse plus a comment record read from the "Value" key, left
 * null when that key is missing.
 */
package com.welvavex.kmp.cityworks.api.models.comments

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddCommentsResponse(
    @SerialName("Value")
    val value: CommentRecord? = null
) : BaseApiResponse()
