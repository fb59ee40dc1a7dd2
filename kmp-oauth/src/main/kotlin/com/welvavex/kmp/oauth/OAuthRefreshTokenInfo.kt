/*
 * Maps a token refresh JSON response, whose keys use snake_case names, onto typed Kotlin fields.
 */
package com.welvavex.kmp.oauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any of the four keys is missing.
 */
@Serializable
data class OAuthRefreshTokenInfo(

    @SerialName("access_token")
    val accessToken: String,

    @SerialName("expires_in")
    val expiresIn: Long,

    @SerialName("username")
    val username: String,

    @SerialName("ssl")
    val ssl: Boolean,

    )
