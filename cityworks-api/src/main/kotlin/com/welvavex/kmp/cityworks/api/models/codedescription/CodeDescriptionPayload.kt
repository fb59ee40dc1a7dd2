package com.welvavex.kmp.cityworks.api.models.codedescription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This class represent the request body for a code description request
 */
@Serializable
data class CodeDescriptionPayload(
  @SerialName("CodeType")
  val CodeType: String,
  @SerialName("IncludeInactive")
  val IncludeInactive: Boolean
)
