/*
 * Holds the JSON body for updating a case object, mapping camelCase Kotlin properties to
 * PascalCase field names through kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only caObjectId must be supplied; every other field defaults to null, and dateAccepted is a
 * plain string, not a parsed date.
 */
@Serializable()
data class CaseObjectUpdateApiRequest(
    @SerialName("AcceptedBy")
    var acceptedBy: Long? = null,
    @SerialName("AssignedTo")
    var assignedTo: Long? = null,
    @SerialName("CaObjectId")
    var caObjectId: Long,
    @SerialName("CaseName")
    var caseName: String? = null,
    @SerialName("CaseStatusId")
    var caseStatusId: Long? = null,
    @SerialName("DateAccepted")
    var dateAccepted: String? = null,
    @SerialName("Location")
    var location: String? = null,
    @SerialName("PriorityLevel")
    var priorityLevel: String? = null
)
