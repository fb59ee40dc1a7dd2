/*
 * Holds optional options such as paging, field selection and extent, serialized by
 * kotlinx.serialization under the PascalCase keys given in each SerialName.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is nullable and defaults to null, so callers set only what they need; with the
 * default Json settings, properties still at their default are left out of the output.
 */
@Serializable
data class Execute(

	@SerialName("EmployeeSid")
	val employeeSid: Int? = null,
	@SerialName("ExcludeEmptyXY")
	val excludeEmptyXY: Boolean? = null,
	@SerialName("Extent")
	val extent: GISExtent? = null,
	@SerialName("Frequency")
	val frequency: Boolean? = null,
	@SerialName("IdsOnly")
	val idsOnly: Boolean? = null,
	@SerialName("IncludeSearchOrder")
	val includeSearchOrder: Boolean? = null,
	@SerialName("MaxResults")
	val maxResults: Int? = null,
	@SerialName("ResultFields")
	val resultFields: List<String>? = null,
	@SerialName("SearchId")
	val searchId: Int? = null,
	@SerialName("TotalOnly")
	val totalOnly: Boolean? = null
)
