/*
 * Serializable request body holding an access token, an ID token and a URL, all nullable and null
 * by default.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticateTIDTokenApiRequest(
    @SerialName("AccessToken")
    var accessToken: String? = null,
    var idToken: String? = null,
    @SerialName("Url")
    var url: String? = null
)
