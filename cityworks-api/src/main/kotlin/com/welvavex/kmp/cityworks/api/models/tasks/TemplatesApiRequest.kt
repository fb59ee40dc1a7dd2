package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for templates.
 * All fields are optional.
 */
@Serializable
data class TemplatesApiRequest(
    @SerialName("Keyword") var keyword: String? = null,
    @SerialName("TaskSids") var taskSids: List<Int>? = null
)
