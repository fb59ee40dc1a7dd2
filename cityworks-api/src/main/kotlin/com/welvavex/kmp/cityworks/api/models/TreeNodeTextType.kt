package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a problem tree node shows as its text.
 */
@Serializable
enum class TreeNodeTextType {
    @SerialName("0")
    Code,

    @SerialName("1")
    Description,

    @SerialName("2")
    CodeAndDescription,
}
