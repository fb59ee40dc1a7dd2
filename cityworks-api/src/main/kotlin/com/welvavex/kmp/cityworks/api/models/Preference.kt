package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A named preference value; UserPreference adds the employee it belongs to.
 */
@Serializable
open class Preference(
    @SerialName("Category")
    var category: String? = null,
    @SerialName("Name")
    var name: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("DefaultValue")
    var defaultValue: String? = null,
    @SerialName("Value")
    var value: String? = null,
)
