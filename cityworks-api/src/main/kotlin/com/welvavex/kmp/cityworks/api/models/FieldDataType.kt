package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The value type of a custom field.
 */
@Serializable
enum class FieldDataType {
    @SerialName("0")
    Text,

    @SerialName("1")
    Number,

    @SerialName("2")
    Date,

    @SerialName("3")
    List,

    @SerialName("4")
    Boolean,
}
