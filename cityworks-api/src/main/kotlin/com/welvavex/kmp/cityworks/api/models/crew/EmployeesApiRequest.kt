/*
 * Serializable request body holding an optional list of integer ids.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

/**
 * Leaving crewIds out keeps it null.
 */
@Serializable
data class EmployeesApiRequest(
    val crewIds: List<Int>? = null
)
