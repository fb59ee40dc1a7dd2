/*
 * Carries integer request ids, serialized by kotlinx.serialization as one requestIds list, with no
 * other fields.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class CommentsByRequestIdsApiRequest(val requestIds: List<Int>)
