package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A filter on a GIS layer.
 */
@Serializable
data class GISFilter(
    @SerialName("FieldName")
    var fieldName: String? = null,
    @SerialName("Operator")
    var operator: String? = null,
    @SerialName("Value")
    var value: String? = null,
)
