/*
 * Serializable request body with an optional list of employee ids, encoded under the property name
 * employeeSids.
 */
package com.welvavex.kmp.cityworks.api.models.employee

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    val employeeSids: List<Int>? = null,
)
