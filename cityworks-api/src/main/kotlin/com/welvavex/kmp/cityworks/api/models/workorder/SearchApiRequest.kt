package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

/**
 * Request body for work order search API
 */
@Serializable
data class SearchApiRequest(
    var canceled: Boolean? = null,
    var closed: Boolean? = null,
    var status: List<String>? = null,
    var submitToSid: List<Int>? = null,
)
