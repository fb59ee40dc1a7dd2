/*
 * Models one section of mobile preferences for kotlinx.serialization, mapping PascalCase JSON keys
 * onto the Kotlin properties.
 */
package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so input missing any key still decodes.
 */
@Serializable
data class MobilePreferenceSection(
    @SerialName("CompleteStatus")
    var completeStatus: String? = null,

    @SerialName("Searches")
    var searches: List<SearchDefinitionName>? = null,

    @SerialName("QueryIds")
    var queryIds: List<Int>? = null
)
