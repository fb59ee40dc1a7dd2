/*
 * Lists repeat interval units, each encoded as a digit string from "0" through "3" instead of its
 * name.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RepeatIntervalUnit {
    @SerialName("0")
    D,
    @SerialName("1")
    W,
    @SerialName("2")
    M,
    @SerialName("3")
    Y
}
