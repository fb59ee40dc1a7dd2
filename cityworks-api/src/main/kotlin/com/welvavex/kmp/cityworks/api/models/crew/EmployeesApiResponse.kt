/*
 * Reads a response whose JSON "Value" field maps integer keys to lists of integers, and extends
 * BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * value stays null when the payload has no "Value" field.
 */
@Serializable
data class EmployeesApiResponse(
    @SerialName("Value")
    var value: Map<Int, List<Int>>? = null
): BaseApiResponse()
