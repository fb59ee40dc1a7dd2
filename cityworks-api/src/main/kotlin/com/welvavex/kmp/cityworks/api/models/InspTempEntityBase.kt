/*
 * Pairs an inspection template id with the entity it applies to, under PascalCase JSON keys;
 * missing keys decode to null.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InspTempEntityBase(
    @SerialName("ApplyToEntity") val applyToEntity: String? = null,
    @SerialName("InspTemplateId") val inspTemplateId: Int? = null
)
