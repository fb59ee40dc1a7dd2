/*
 * Constants serialize as string codes; "0" decodes to the Null constant, not null.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WorkDurationUnit {
    @SerialName("0")
    Null,

    @SerialName("1")
    H,

    @SerialName("2")
    D,
}
