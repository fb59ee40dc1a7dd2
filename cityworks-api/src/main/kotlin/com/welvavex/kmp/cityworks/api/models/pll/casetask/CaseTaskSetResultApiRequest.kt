/*
 * Serializable request body that pairs a case task id with an optional result code.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CaseTaskSetResultApiRequest(
    @SerialName("CaTaskId")
    var caTaskId: Long,
    @SerialName("ResultCode")
    var resultCode: String? = null)
