/*
 * Serializable request body holding an optional codes list, which defaults to null when not set.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.Serializable

@Serializable
data class PwEntitiesApiRequest(
    var codes: List<String>? = null
)
