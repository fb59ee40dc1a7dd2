package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A code and its description, as the lookup services (statuses, priorities, code types) return them.
 */
@Serializable
data class CodeDesc(
    @SerialName("Code")
    var code: String? = null,
    @SerialName("Description")
    var description: String? = null,
)
