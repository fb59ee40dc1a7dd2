package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An entity group (EntityApi.groups).
 */
@Serializable
data class PWModule(
    @SerialName("Code")
    var code: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Entities")
    var entities: List<PWEntity>? = null,
)
