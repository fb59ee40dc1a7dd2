/*
 * Models one service request query result, read from the RequestId key.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequestUserQueryResult(
    @SerialName("RequestId")
    val requestId: Long? = null
) {
    companion object {
        /**
         * JSON text setting RequestId to true, which is the only key this class deserializes.
         */
        val responseFields = """
            {
                "RequestId":true
            }
        """.trimIndent()
    }
}
