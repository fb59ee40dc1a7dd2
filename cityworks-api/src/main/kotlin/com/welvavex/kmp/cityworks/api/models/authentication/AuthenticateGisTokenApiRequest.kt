/*
 * Serializable request body holding a GIS token, its token URL and a login name, each nullable and
 * null by default, under capitalized serial names.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticateGisTokenApiRequest(
    @SerialName("GisToken")
    var gisToken: String? = null,
    @SerialName("GisTokenUrl")
    var gisTokenUrl: String? = null,
    @SerialName("LoginName")
    var loginName: String? = null
)
