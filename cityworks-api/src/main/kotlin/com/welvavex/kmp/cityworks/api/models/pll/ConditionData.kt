/*
 * Serializable holder for one optional condition string, stored under the serialized name
 * "ConditionXml" and null by default.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConditionData(
    @SerialName("ConditionXml")
    var conditionXml: String? = null
)
