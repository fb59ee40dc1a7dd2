/*
 * Serializable body holding a list of integer request ids, encoded under the key requestIds.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    val requestIds: List<Int>,
)
