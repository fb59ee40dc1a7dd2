/*
 * Serializable login request whose name and password are encoded under the JSON keys LoginName and
 * Password.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticateApiRequest(
    @SerialName("LoginName")
    var loginName: String? = null,

    @SerialName("Password")
    var password: String? = null

)
