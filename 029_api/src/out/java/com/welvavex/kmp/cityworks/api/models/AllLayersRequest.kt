/*
 * Holds one optional service string, serialized under the name Service and null by default.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AllLayersRequest (
    @SerialName(value = "Service") val service: String? = null
)
