/*
 * Serializable request holding one optional integer feature for a licensed-feature check; it
 * defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.authorization

import kotlinx.serialization.Serializable

@Serializable
public data class LicensedFeatureCheckApiRequest (
    val feature: Int? = null
)
