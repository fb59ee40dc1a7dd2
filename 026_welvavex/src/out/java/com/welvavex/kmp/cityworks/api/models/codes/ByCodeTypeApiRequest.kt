package com.welvavex.kmp.cityworks.api.models.codes

import kotlinx.serialization.Serializable

/**
 * Requests codes organized by type in a dictionary
 */
@Serializable
data class ByCodeTypeApiRequest(
    /**
     * Code types to include in the returned dictionary
     */
    var codeTypes: Collection<String>? = null,
)
