/*
 * Serializable response extending BaseApiResponse; the JSON field "Value" is read into an
 * Int-to-Boolean map, which stays null when absent.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequestCostsApiResponse(

    @SerialName("Value")
    var value: Map<Int, Boolean>? = null
): BaseApiResponse()
