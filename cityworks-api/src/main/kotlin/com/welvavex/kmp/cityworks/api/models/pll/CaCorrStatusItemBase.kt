package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A status that a case correction can take.
 */
@Serializable
data class CaCorrStatusItemBase(
    @SerialName("CorrStatusId")
    var corrStatusId: Long? = null,
    @SerialName("Code")
    var code: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("CaCorrectionsId")
    var caCorrectionsId: Long? = null,
)
