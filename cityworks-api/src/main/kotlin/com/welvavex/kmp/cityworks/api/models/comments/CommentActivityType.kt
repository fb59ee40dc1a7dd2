package com.welvavex.kmp.cityworks.api.models.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of activity a comment belongs to.
 */
@Serializable
enum class CommentActivityType {
    @SerialName("0")
    Null,

    @SerialName("1")
    ServiceRequest,

    @SerialName("2")
    WorkOrder,

    @SerialName("3")
    Inspection,

    @SerialName("4")
    Case,
}
