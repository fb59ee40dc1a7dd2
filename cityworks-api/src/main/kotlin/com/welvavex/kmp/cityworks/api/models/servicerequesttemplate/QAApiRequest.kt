/*
 * Defines a serializable request body with the same optional problem id list, which defaults to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequesttemplate

import kotlinx.serialization.Serializable

@Serializable
data class QAApiRequest(
    val problemSids: List<Int>? = null
)
