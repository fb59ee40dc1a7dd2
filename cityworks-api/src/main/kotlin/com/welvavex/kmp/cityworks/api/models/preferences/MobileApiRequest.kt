/*
 * Serializable request payload with optional domainId and employeeSid integers, each null unless
 * supplied.
 */
package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.Serializable

@Serializable
data class MobileApiRequest(
    val domainId: Int? = null,
    val employeeSid: Int? = null
)
