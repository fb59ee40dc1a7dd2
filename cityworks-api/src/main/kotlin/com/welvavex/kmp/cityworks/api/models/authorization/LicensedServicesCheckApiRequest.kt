/*
 * Serializable request holding an optional list of service-name strings to check; it defaults to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.authorization

import kotlinx.serialization.Serializable

@Serializable
public data class LicensedServicesCheckApiRequest(
    val services: List<String>? = null
)
