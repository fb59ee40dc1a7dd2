/*
 * Holds one GIS integration assignment as read from or written to JSON with PascalCase keys.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON decode to null, except IsStaging, which decodes to false.
 */
@Serializable
data class GisIntegrationAssignment(
    @SerialName("AssignmentId") val assignmentId: Int? = null,
    @SerialName("IntegrationAssignmentId") val integrationAssignmentId: Int? = null,
    @SerialName("GisIntegration") val gisIntegration: String? = null,
    @SerialName("IsStaging") val isStaging: Boolean = false,
)
