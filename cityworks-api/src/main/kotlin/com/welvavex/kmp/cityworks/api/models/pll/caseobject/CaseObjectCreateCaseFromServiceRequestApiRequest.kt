/*
 * Holds four optional identifiers and an app label, serialized by kotlinx.serialization under the
 * capitalized keys given in each SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null; a default Json instance leaves unset fields out of the output.
 */
@Serializable
data class CaseObjectCreateCaseFromServiceRequestApiRequest(
	@SerialName("CaseTypeId")
    var caseTypeId: Long? = null,
	@SerialName("InitiatedByApp")
    var initiatedByApp: String? = null,
	@SerialName("ServiceRequestId")
    var serviceRequestId: Long? = null,
	@SerialName("SubTypeId")
    var subTypeId: Long? = null
)
