/*
 * Holds one service request query result deserialized from the JSON keys RequestId and Status,
 * which default to null when absent.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequestQueryResult(
    @SerialName("RequestId")
    val requestId: Long? = null,
    @SerialName("Status")
    val status: String? = null
) {
    companion object {
        /**
         * JSON text that names the same two SerialName keys, each set to true, and is trimmed of
         * indentation.
         */
        val responseFields = """
        {
            "RequestId":true,
            "Status":true
        }
        """.trimIndent()
    }
}
