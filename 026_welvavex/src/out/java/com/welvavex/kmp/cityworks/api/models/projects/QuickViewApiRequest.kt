/*
 * Serializable request holding optional domain ids and an include-inactive flag; both fields
 * default to null.
 */
package com.welvavex.kmp.cityworks.api.models.projects

import kotlinx.serialization.Serializable

@Serializable
data class QuickViewApiRequest(
    var domainIds: List<Int>? = null,
    var includeInactive: Boolean? = null
)
