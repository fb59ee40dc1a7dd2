/*
 * Pairs a job code with its description, both read from JSON; either key may be absent and then
 * decodes to null.
 */
package com.welvavex.kmp.cityworks.api.models.costs.inspection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JobCode(
    @SerialName("Code")
    val code: String? = null,
    @SerialName("Description")
    val description: String? = null
)
