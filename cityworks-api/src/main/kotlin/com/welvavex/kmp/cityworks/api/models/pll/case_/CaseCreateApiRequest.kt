/*
 * Holds the request fields for creating a case as a kotlinx.serialization model, mapping each
 * nullable property to a PascalCase JSON key; every property defaults to null, so callers set only
 * what they need.
 */
package com.welvavex.kmp.cityworks.api.models.pll.case_

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name, which omits the underscore in the Kotlin package, is the name used
 * for polymorphic type discriminators; with default Json settings, properties still at their null
 * default are not encoded.
 */
@Serializable
@SerialName("com.welvavex.kmp.cityworks.api.models.pll.case.CaseCreateApiRequest")
data class CaseCreateApiRequest(
    @SerialName("AcceptedBy")
    var acceptedBy: Long? = null,

    @SerialName("AssignedTo")
    var assignedTo: Long? = null,

    @SerialName("CaseTypeId")
    var caseTypeId: Long? = null,

    @SerialName("DateAccepted")
    var dateAccepted: String? = null,

    @SerialName("InitiatedByApp")
    var initiatedByApp: String? = null,

    @SerialName("Location")
    var location: String? = null,

    @SerialName("ProjectCode")
    var projectCode: String? = null,

    @SerialName("ProjectSid")
    var projectSid: Long? = null,

    @SerialName("SubTypeId")
    var subTypeId: Long? = null,

    @SerialName("X")
    var x: Double? = null,

    @SerialName("Y")
    var y: Double? = null,

    @SerialName("Z")
    var z: Double? = null
)
