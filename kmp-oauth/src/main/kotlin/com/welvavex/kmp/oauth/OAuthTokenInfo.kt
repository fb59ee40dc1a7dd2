/*
 * Holds a token response decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camel-case properties; every field is required and non-null.
 */
package com.welvavex.kmp.oauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthTokenInfo(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("expires_in")
    val expiresIn: Long,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("username")
    val username: String,
    @SerialName("refresh_token_expires_in")
    val refreshTokenExpiresIn: Long,
)
