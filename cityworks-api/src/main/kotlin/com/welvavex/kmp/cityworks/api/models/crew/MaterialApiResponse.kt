/*
 * Deserializes a response whose "Value" field maps integer keys to integer lists, alongside
 * BaseApiResponse's fields.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Value defaults to null, so a response without "Value" still decodes.
 */
@Serializable
data class MaterialApiResponse(
    @SerialName("Value") var value: Map<Int, List<Int>>? = null
) : BaseApiResponse()
