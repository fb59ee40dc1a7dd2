/*
 * Maps the four asset rating methods to the serialized strings "0" through "3".
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class AssetRatingMethod {
    /**
     * Null is an ordinary constant written as "0", distinct from a Kotlin null reference.
     */
    @SerialName (value = "0") Null,
    @SerialName (value = "1") ConditionRating,
    @SerialName (value = "2") SideWalkRating,
    @SerialName (value = "3") TreeDamageRating
}
