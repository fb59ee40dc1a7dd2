/*
 * Holds a request that ties a case to a work order, serialized with kotlinx.serialization under
 * capitalized JSON keys; every field is nullable and defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.pll.case_

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class serial name says "case", not the Kotlin package's "case_", and polymorphic
 * serialization uses it as the type name.
 */
@Serializable
@SerialName("com.welvavex.kmp.cityworks.api.models.pll.case.CaseCreateFromWorkOrderApiRequest")
data class CaseCreateFromWorkOrderApiRequest(
    @SerialName("CaseNumber")
    var caseNumber: String? = null,
    @SerialName("CaseTypeId")
    var caseTypeId: Long? = null,
    @SerialName("InitiatedByApp")
    var initiatedByApp: String? = null,
    @SerialName("SubTypeId")
    var subTypeId: Long? = null,
    @SerialName("WorkOrderId")
    var workOrderId: String? = null
)
