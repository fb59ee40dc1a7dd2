/*
 * Holds one GIS layer entry, decoded or encoded with kotlinx.serialization, which maps capitalized
 * JSON keys onto Kotlin properties.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is absent; Filter nests GISFilter objects.
 */
@Serializable
data class GISLayer(
    @SerialName("EntityType")
    val entityType: String? = null,

    @SerialName("Id")
    val id: Int? = null,

    @SerialName("Name")
    val name: String? = null,

    @SerialName("Service")
    val service: String? = null,

    @SerialName("EntityGroup")
    val entityGroup: String? = null,

    @SerialName("Filter")
    val filter: List<GISFilter>? = null
)
