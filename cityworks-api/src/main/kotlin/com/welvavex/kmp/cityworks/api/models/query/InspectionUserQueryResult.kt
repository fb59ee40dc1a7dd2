/*
 * Decodes a query result row into its InspectionId, null when the key is absent, and offers a
 * projection that requests only that field.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InspectionUserQueryResult(
    @SerialName("InspectionId")
    val inspectionId: Long? = null
) {
    companion object {
        /**
         * Uses the same key as the SerialName above, so the response carries only the field this
         * class reads.
         */
        val responseFields = """
            {
                "InspectionId":true
            }""".trimIndent()
    }
}
