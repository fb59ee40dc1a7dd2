/*
 * Holds optional criteria for an inspection template request as a data class with
 * kotlinx.serialization support.
 */
package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers set only the criteria they need.
 */
@Serializable
data class TemplatesApiRequest(
    var canCreate: Boolean? = null,
    var entityTypes: List<String>? = null,
    var includeInactive: Boolean? = null,
    var maximumDateModified: String? = null,
    var minimumDAteModified: String? = null,
    var templateIds: List<Int>? = null
)
