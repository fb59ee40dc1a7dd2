/*
 * Models the JSON reply to an inspection-cost delete, on top of BaseApiResponse.
 */
package com.welvavex.kmp.cityworks.api.models.laborcost

import com.welvavex.kmp.cityworks.api.BaseApiResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "Value" map pairs Int keys with Boolean results and stays null if absent.
 */
@Serializable
data class DeleteInspectionCostsApiResponse (

  @SerialName("Value")
  var value: Map<Int, Boolean>? = null

): BaseApiResponse()
