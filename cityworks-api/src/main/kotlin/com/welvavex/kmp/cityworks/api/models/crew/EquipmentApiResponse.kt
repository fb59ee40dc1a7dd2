/*
 * Serializable response that adds an optional map from integer keys to integer lists to
 * BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EquipmentApiResponse(
    @SerialName("Value")
    var value: Map<Int, List<Int>>? = null
) : BaseApiResponse()
