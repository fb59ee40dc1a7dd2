/*
 * Defines a serializable request body holding an optional list of integer problem ids, which
 * defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequesttemplate

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    val problemSids: List<Int>? = null
)
