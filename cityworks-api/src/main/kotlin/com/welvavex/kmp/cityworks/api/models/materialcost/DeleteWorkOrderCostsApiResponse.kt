/*
 * Holds the result of deleting work order costs, read from JSON as a map of integer keys to
 * booleans.
 */
package com.welvavex.kmp.cityworks.api.models.materialcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The value stays null when the JSON has no Value field.
 */
@Serializable
data class DeleteWorkOrderCostsApiResponse(
    @SerialName("Value")
    var value: Map<Int, Boolean>? = null
) : BaseApiResponse()
