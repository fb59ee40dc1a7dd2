/*
 * Serializable response that reads the JSON "Value" field into a map from integer keys to integer
 * lists; the map stays null when the field is absent.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Extends BaseApiResponse, so any fields that BaseApiResponse declares are serialized together
 * with value.
 */
@Serializable
data class MaterialApiResponse(
    @SerialName(value = "Value")
    var value: Map<Int, List<Int>>? = null
) : BaseApiResponse()
