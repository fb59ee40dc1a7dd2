/*
 * Serializable request body carrying an optional single entity group or a list of groups.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either may be omitted.
 */
@Serializable
public data class TypesApiRequest(
    val entityGroup: String? = null,
    val entityGroups: List<String>? = null
)
