/*
 * Carries an optional token, serialized by kotlinx.serialization under the key Token.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ValidateApiRequest(
    @SerialName("Token")
    var token: String? = null
)
