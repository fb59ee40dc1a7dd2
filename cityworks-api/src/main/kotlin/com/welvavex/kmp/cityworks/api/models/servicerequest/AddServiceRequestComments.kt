/*
 * Serializable pair of comment text and request id, encoded under capitalized keys Comments and
 * RequestId.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddServiceRequestComments(
    @SerialName("Comments")
    var comments: String?,

    @SerialName("RequestId")
    var requestId: Int?,
)
