package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How an entity type is configured (EntityApi.configuration).
 */
@Serializable
data class EntityConfiguration(
    @SerialName("EntityType")
    var entityType: String? = null,
    @SerialName("EntityGroup")
    var entityGroup: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("UidField")
    var uidField: String? = null,
    @SerialName("Fields")
    var fields: List<String>? = null,
)
