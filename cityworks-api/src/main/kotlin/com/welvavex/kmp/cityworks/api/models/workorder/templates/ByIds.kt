/*
 * Holds optional template ids, modified-date bounds and comment and instruction flags, mapped by
 * kotlinx.serialization to PascalCase keys.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so callers set only needed fields; dates stay
 * unparsed strings.
 */
@Serializable
data class ByIds(
    @SerialName("IncludeComments")
    var includeComments: Boolean? = null,
    @SerialName("IncludeInstructions")
    var includeInstructions: Boolean? = null,
    @SerialName("MaximumDateModified")
    var maximumDateModified: String? = null,
    @SerialName("MinimumDateModified")
    var minimumDateModified: String? = null,
    @SerialName("WOTemplateIds")
    var woTemplateIds: List<String>? = null
)
