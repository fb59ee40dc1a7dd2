/*
 * Defines a serializable request body of nullable fields, with each property written under the
 * exact key its SerialName annotation gives.
 */
package com.welvavex.kmp.cityworks.api.models.pll.caseviolations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers may set any subset; whether unset nulls are written
 * out depends on the Json instance's encodeDefaults setting.
 */
@Serializable
data class CaseViolationsAddApiRequest(
	@SerialName("CaObjectId")
	var caObjectId: Long? = null,

	@SerialName("CompletedBy")
	var completedBy: Long? = null,

	@SerialName("DateCompleted")
	var dateCompleted: String? = null,

	@SerialName("DateIssued")
	var dateIssued: String? = null,

	@SerialName("Issuedby")
	var issuedby: Long? = null,

	@SerialName("RemedialText")
	var remedialText: String? = null,

	@SerialName("ViolationId")
	var violationId: Long? = null,

	@SerialName("ViolationText")
	var violationText: String? = null,
)
