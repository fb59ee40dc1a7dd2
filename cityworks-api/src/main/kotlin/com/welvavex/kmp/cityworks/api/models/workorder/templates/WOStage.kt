package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stage a work order starts in.
 */
@Serializable
enum class WOStage {
    @SerialName("0")
    Proposed,

    @SerialName("1")
    Actual,
}
