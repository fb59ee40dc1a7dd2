package com.welvavex.kmp.cityworks.api.models.codes

import kotlinx.serialization.Serializable

/**
 * Request body for a lookup by code types
 */
@Serializable
data class ByCodeTypeApiRequest(
    var codeTypes: Collection<String>? = null
)
