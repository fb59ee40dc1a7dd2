/*
 * Maps the three activity link kinds to the serialized strings "0", "1" and "2".
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class ActivityLinkType {
    @SerialName (value = "0") Null,
    @SerialName (value = "1") Parent,
    @SerialName (value = "2") Related
}
