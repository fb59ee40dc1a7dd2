/*
 * Serializable map configuration record; appId and roles may be omitted when decoding, defaulting
 * to null and an empty list.
 */
package com.welvavex.kmp.ebuilder.gis.api.models

import kotlinx.serialization.Serializable

@Serializable
data class MapConfig(
    val mapId: String,
    val mapName: String,
    val webMapID: String,
    val webShareUrl: String,
    val isDefault: Boolean,
    val appId : String? = null,
    val roles : List<Role>? = emptyList()
)
