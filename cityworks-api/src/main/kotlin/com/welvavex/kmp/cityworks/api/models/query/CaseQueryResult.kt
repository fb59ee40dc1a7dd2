/*
 * Holds one case query result whose three nullable Long ids are read from the keys named in
 * SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each id defaults to null, so input lacking any key still decodes.
 */
@Serializable
data class CaseQueryResult(
  @SerialName("CaObjectId")          val caObjectId   : Long? = null,
  @SerialName("CaTaskId")            val caTaskId     : Long? = null,
  @SerialName("CaViolationId")       val caViolationId: Long? = null,
)
