/*
 * Holds two optional properties, serialized under the names Service and OnlyConfiguredLayers, each
 * null unless set.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AllLayersRequest(
    @SerialName("Service")
    val service: String? = null,

    @SerialName("OnlyConfiguredLayers")
    val onlyConfiguredLayers: Boolean? = null
)
