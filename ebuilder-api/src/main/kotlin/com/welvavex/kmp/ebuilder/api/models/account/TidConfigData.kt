/*
 * Holds serialized account configuration; each property maps to a capitalised key, so the Scopes
 * key fills scope.
 */
package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TidConfigData(
    @SerialName("ClientId")
    val clientId: String,
    @SerialName("Scopes")
    val scope: String,
    @SerialName("TidUrl")
    val tidUrl: String,
    @SerialName("Enabled")
    val enabled: Boolean
)
