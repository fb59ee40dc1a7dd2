/*
 * Serializable request that can carry a single entity group, a list of them, or neither.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.Serializable

@Serializable
data class TypesApiRequest(
	val entityGroup: String? = null,
	val entityGroups: List<String>? = null
)
