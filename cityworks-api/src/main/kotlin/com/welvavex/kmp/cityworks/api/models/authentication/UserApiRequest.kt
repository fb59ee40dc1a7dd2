/*
 * Carries an optional login name, serialized by kotlinx.serialization under the key LoginName.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserApiRequest(
    @SerialName("LoginName")
    var loginName: String? = null,
    )
