package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An entity type of a module (EntityApi.types).
 */
@Serializable
data class PWEntity(
    @SerialName("Code")
    var code: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Module")
    var module: String? = null,
)
