/*
 * Holds a code-validity flag and four read-only token strings; none is nullable or has a default,
 * so kotlinx.serialization decoding fails if any key is missing.
 */
package com.welvavex.kmp.ebuilder.api.models.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MfaDetails(
    @SerialName("IsCodeValid")
    val valid: Boolean,
    @SerialName("OfflineToken")
    val offlineToken: String,
    @SerialName("RefreshToken")
    val refreshToken: String,
    @SerialName("SecurityToken")
    val securityToken: String,
    @SerialName("jwt")
    val jwt: String
)
