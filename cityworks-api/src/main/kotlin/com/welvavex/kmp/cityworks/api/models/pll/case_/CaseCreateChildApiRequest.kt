/*
 * Holds the values for a request that creates a child case, each mapped to its capitalized wire
 * key through kotlinx.serialization; every property is nullable, mutable and defaults to null, so
 * a caller fills in only what it needs.
 */
package com.welvavex.kmp.cityworks.api.models.pll.case_

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name, written with "case" rather than the package's "case_", is the type
 * identifier kotlinx.serialization uses for this class, such as in polymorphic output; under
 * default Json settings, properties still at their null default are left out of the encoded
 * object.
 */
@Serializable
@SerialName("com.welvavex.kmp.cityworks.api.models.pll.case.CaseCreateChildApiRequest")
data class CaseCreateChildApiRequest (
    @SerialName("AcceptedBy")
    var acceptedBy: Long? = null,

    @SerialName("BusCaseId")
    var busCaseId: Long? = null,

    @SerialName("CaseName")
    var caseName: Long? = null,

    @SerialName("CaseNumber")
    var caseNumber: Long? = null,

    @SerialName("CasePerParentAddress")
    var casePerParentAddress: Boolean? = null,

    @SerialName("DateAccepted")
    var dateAccepted: String? = null,

    @SerialName("Location")
    var location: String? = null,

    @SerialName("ParentCaObjectId")
    var parentCaObjectId: Long? = null,

    @SerialName("ProjectCode")
    var projectCode: String? = null,

    @SerialName("VcsWKID")
    var vcsWKID: Long? = null,

    @SerialName("X")
    var x: Double? = null,

    @SerialName("Y")
    var y: Double? = null,

    @SerialName("Z")
    var z: Double? = null
)
