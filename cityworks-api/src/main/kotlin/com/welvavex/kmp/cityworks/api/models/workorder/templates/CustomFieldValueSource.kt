package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where a new work order takes its custom field values from.
 */
@Serializable
enum class CustomFieldValueSource {
    @SerialName("0")
    None,

    @SerialName("1")
    Parent,

    @SerialName("2")
    Template,
}
