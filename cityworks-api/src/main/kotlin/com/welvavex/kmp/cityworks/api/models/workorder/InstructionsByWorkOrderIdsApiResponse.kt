/*
 * Models a serializable API response whose "Value" field maps strings to strings; it extends
 * BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Value defaults to null, so a payload without "Value" still deserializes.
 */
@Serializable
data class InstructionsByWorkOrderIdsApiResponse(
  @SerialName("Value") var value:Map<String, String>? = null
): BaseApiResponse()
