/*
 * Decoded account configuration: the first section may be missing and becomes null, but
 * "geolocation" is required.
 */
package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfigData(
    @SerialName("gainsight") val gainsight: Gainsight? = null,
    @SerialName("geolocation") val geo: Geolocation
)
