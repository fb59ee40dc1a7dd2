/*
 * Serializable response that extends BaseApiResponse with a map of string keys to PWEntity lists.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PwEntitiesApiResponse(
    @SerialName("Value") var value: Map<String, List<PWEntity>>? = null
) : BaseApiResponse()
