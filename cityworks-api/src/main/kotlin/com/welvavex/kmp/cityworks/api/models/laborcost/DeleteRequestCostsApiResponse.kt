/*
 * Deserializable reply whose JSON key "Value" holds a map of integer keys to boolean flags; it
 * stays null when the key is absent.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestCostsApiResponse(
    @SerialName("Value")
    var value: Map<Int, Boolean>? = null
) : BaseApiResponse()
