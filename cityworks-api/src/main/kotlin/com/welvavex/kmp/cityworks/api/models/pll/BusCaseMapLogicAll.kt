/*
 * Holds one map logic entry that kotlinx.serialization reads from or writes to JSON under the
 * SerialName keys.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only condition has no default, so decoding fails without a Condition key; any other absent key
 * becomes null.
 */
@Serializable
data class BusCaseMapLogicAll(
    @SerialName("MapLogicId")
    var mapLogicId: Long? = null,
    @SerialName("MapLogicAction")
    var mapLogicAction: Long? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Condition")
    val condition: ConditionData,
    @SerialName("SourceType")
    var sourceType: Long? = null,
    @SerialName("UserMessage")
    var userMessage: String? = null
)
