package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What an asset alias stands for.
 */
@Serializable
enum class AssetAliasType {
    @SerialName("0")
    Null,

    @SerialName("1")
    Layer,

    @SerialName("2")
    Field,
}
