package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of activity at either end of an activity link.
 */
@Serializable
enum class ActivityLinkActivityType {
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
