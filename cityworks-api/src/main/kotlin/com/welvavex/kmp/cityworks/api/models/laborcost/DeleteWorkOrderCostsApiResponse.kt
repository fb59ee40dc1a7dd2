/*
 * Serializable response holding a JSON "Value" object that maps integer keys to booleans, null
 * when absent, plus members inherited from BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteWorkOrderCostsApiResponse (
    @SerialName("Value") var value: Map<Int, Boolean>? = null,
): BaseApiResponse()
