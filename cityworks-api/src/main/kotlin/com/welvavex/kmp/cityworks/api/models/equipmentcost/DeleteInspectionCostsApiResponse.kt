/*
 * Serializable response extending BaseApiResponse; its JSON field Value maps Int keys to Boolean
 * values and stays null when that field is absent.
 */
package com.welvavex.kmp.cityworks.api.models.equipmentcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteInspectionCostsApiResponse(

    @SerialName(value = "Value")
    var value: MutableMap<Int, Boolean>? = null
) : BaseApiResponse()
