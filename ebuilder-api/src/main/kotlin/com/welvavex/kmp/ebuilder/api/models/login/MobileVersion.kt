/*
 * Serializable value pairing a version string with a breaking flag; data class gives value
 * equality.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.Serializable

@Serializable
data class MobileVersion(
    val isBreaking: Boolean,
    val version: String,
)
