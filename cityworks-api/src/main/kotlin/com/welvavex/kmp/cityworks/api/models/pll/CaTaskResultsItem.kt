package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A result that a case task can be set to.
 */
@Serializable
data class CaTaskResultsItem(
    @SerialName("CaTaskId")
    var caTaskId: Long? = null,
    @SerialName("ResultId")
    var resultId: Long? = null,
    @SerialName("ResultCode")
    var resultCode: String? = null,
    @SerialName("ResultDesc")
    var resultDesc: String? = null,
)
