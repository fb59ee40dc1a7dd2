/*
 * Serializable request body holding an optional list of material IDs.
 */
package com.welvavex.kmp.cityworks.api.models.material

import kotlinx.serialization.Serializable

/**
 * With no argument given, materialSids defaults to null.
 */
@Serializable
data class ByIdsApiRequest(
    /**
     * The Material IDs.
     */
    var materialSids: List<Int>? = null
)
