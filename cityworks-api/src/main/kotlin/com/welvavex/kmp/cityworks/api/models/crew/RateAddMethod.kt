package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An enum for possible RateAddMethod types.
 *
 * The json values (0 || 1) are mapped to the appropriate enums by @SerialName.
 */
@Serializable
enum class RateAddMethod {
    /**
     * Serial names, not ordinals, carry the value, so constant order does not matter.
     */
    @SerialName("0") Percent,
    @SerialName("1") Fixed
}
