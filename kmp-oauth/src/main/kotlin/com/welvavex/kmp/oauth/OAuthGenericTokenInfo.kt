/*
 * Serializable token data; refresh_token and id_token default to null when absent.
 */
package com.welvavex.kmp.oauth

import kotlinx.serialization.Serializable

@Serializable
data class OAuthGenericTokenInfo(
    val access_token: String,
    val expires_in: Long,
    val refresh_token: String? = null,
    val id_token: String? = null,
)
