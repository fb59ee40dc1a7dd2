/*
 * Serializable request body whose properties map to capitalized JSON keys through SerialName,
 * every one nullable and defaulting to null.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseviolations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CaseViolationsUpdateApiRequest(
    @SerialName("CaObjectId")
    var caObjectId: Long? = null,
    @SerialName("CaViolationId")
    var caViolationId: Long? = null,
    @SerialName("CompletedBy")
    var completedBy: Long? = null,
    @SerialName("DateCompleted")
    var dateCompleted: String? = null,
    @SerialName("RemedialText")
    var remedialText: String? = null,
    @SerialName("ViolationText")
    var violationText: String? = null
)
