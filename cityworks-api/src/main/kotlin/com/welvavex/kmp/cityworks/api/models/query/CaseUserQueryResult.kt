/*
 * Maps three optional Long ids to and from capitalized JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a missing key still decodes.
 */
@Serializable
data class CaseUserQueryResult (
    @SerialName("CaObjectId") val caObjectId: Long? = null,
    @SerialName("CaTaskId") var caTaskId: Long? = null,
    @SerialName("CaViolationId") var caViolationId: Long? = null
)
