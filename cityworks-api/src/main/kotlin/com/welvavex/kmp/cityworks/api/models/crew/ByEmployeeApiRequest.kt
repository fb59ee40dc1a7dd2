/*
 * Serializable request holding an optional domain id and employee sid, both null unless set.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

@Serializable
data class ByEmployeeApiRequest(
    val domainId: Int? = null,
    val employeeSid: Int? = null,
)
