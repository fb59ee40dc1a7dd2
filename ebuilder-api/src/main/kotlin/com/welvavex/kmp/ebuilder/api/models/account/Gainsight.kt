/*
 * Holds one on/off flag, read from the "enabled" key, which must be present.
 */
package com.welvavex.kmp.ebuilder.api.models.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Gainsight(
    @SerialName("enabled") val enabled: Boolean
)
