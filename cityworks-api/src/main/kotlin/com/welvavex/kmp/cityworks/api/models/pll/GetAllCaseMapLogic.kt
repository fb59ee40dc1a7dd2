/*
 * Serializable pair of BusCaseId and MapLogicId values, each nullable and null by default.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetAllCaseMapLogic(
    @SerialName("BusCaseId") var busCaseId: Long? = null,
    @SerialName("MapLogicId") var mapLogicId: Long? = null
)
