package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A case sub type.
 */
@Serializable
data class SubTypeItemBase(
    @SerialName("SubTypeId")
    var subTypeId: Long? = null,
    @SerialName("SubTypeCode")
    var subTypeCode: String? = null,
    @SerialName("SubTypeDesc")
    var subTypeDesc: String? = null,
)
