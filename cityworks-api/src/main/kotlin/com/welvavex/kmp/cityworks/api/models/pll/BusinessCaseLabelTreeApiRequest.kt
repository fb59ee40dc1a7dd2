/*
 * Serializable request body holding one optional flag, stored under the serialized name "Expired"
 * and null by default.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessCaseLabelTreeApiRequest(
    @SerialName("Expired")
    var expired: Boolean? = null
)
