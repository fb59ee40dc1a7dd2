package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which GIS integrations to list by their active flag.
 */
@Serializable
enum class IsActiveStatus {
    @SerialName("0")
    All,

    @SerialName("1")
    Active,

    @SerialName("2")
    Inactive,
}
