/*
 * Pairs an optional response code with an optional task SID, keyed ResponseCode and TaskSid;
 * either stays null when its key is missing.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkOrderTaskCodes (
    @SerialName("ResponseCode")
    var responseCode: String? = null,

    @SerialName("TaskSid")
    var taskSid: Int? = null
)
