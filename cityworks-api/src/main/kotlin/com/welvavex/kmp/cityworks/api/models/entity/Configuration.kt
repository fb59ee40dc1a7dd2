/*
 * Carries one or several entity types and a modified-date range as nullable values under
 * PascalCase JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let JSON without any of these keys still decode; dates stay unparsed strings.
 */
@Serializable
data class Configuration(
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntityTypes")
    var entityTypes: List<String>? = null,
    @SerialName("MaximumDateModified")
    var maximumDateModified: String? = null,
    @SerialName("MinimumDateModified")
    var minimumDateModified: String? = null,
)
