/*
 * Holds a serializable API response whose "Value" field maps integer keys to booleans, on top of
 * BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null default means a payload without "Value" still decodes, leaving value null.
 */
@Serializable
data class DeleteWorkOrderCostsApiResponse(

    @SerialName("Value")
    var value: Map<Int, Boolean>? = null

) : BaseApiResponse()
