package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for task codes.
 */
@Serializable
data class TaskCodesApiRequest(
    @SerialName("TaskSid") var taskSid: Int? = null,
    @SerialName("TaskSids") var taskSids: List<Int>? = null
)
