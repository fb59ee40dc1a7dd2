/*
 * Holds one client configuration record that kotlinx.serialization converts to and from JSON,
 * mapping its PascalCase keys onto these properties.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Under default Json settings, a missing DisplayName key fails decoding because it has no default,
 * while a missing Scope key decodes to null.
 */
@Serializable
data class ClientConfiguration(
    @SerialName("ClientConfigurationId")
    val clientConfigurationId: Int,
    @SerialName("ClientType")
    val clientType: Int,
    @SerialName("IconUri")
    val iconUri: String,
    @SerialName("LoginUri")
    val loginUri: String,
    @SerialName("SiteName")
    val siteName: String,
    @SerialName("DisplayName")
    val displayName: String?,
    @SerialName("Scope")
    val scope: String? = null
)
