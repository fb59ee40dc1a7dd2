/*
 * Serializable body listing integer request ids; without SerialName, the JSON key stays
 * requestIds.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class CommentsByRequestIdsApiRequest(
    val requestIds: List<Int>,
)
