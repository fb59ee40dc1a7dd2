package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a work order template creates: one work order per entity or one for all of them.
 */
@Serializable
enum class WOOutputType {
    @SerialName("0")
    PerEntity,

    @SerialName("1")
    Grouped,
}
