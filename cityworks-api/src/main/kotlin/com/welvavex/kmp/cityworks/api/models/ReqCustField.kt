/*
 * Extends CategoryCustField with a nullable request id, serialized under the key "RequestId",
 * which stays null when absent.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReqCustField(
    @SerialName("RequestId")
    var requestId: Int? = null
) : CategoryCustField()
