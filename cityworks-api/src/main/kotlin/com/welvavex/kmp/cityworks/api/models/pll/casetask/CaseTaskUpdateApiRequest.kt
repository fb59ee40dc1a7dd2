/*
 * Serializable request body that carries a case task id plus optional location notes and unit; any
 * optional value not passed defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CaseTaskUpdateApiRequest(
    @SerialName("CaTaskId")
    var caTaskId: Long,
    @SerialName("LocationNotes")
    var locationNotes: String? = null,
    @SerialName("Unit")
    var unit: String? = null
)
