/*
 * Geolocation settings, whose JSON "apiUrl" key is read into the url property.
 */
package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Geolocation(
    @SerialName("apiUrl") val url: String
)
