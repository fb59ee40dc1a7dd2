/*
 * Serializable data holding a domain id, field names, table names and an inactive flag, each
 * stored under a PascalCase key.
 */
package com.welvavex.kmp.cityworks.api.models.relates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so an instance can be built with any subset of
 * them set.
 */
@Serializable
data class ByTableName(
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("FieldNames")
    var fieldNames: List<String>? = null,
    @SerialName("IncludeInactive")
    var includeInactive: Boolean? = null,
    @SerialName("TableNames")
    var tableNames: List<String>? = null,
)
