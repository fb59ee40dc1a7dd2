/*
 * Holds one custom-field category record for kotlinx.serialization, mapping PascalCase serial keys
 * to Kotlin properties.
 */
package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a missing key decodes as null instead of failing.
 */
@Serializable
data class CustFieldCategoryBase(
    @SerialName("ApplyToTable")
    var applyToTable: String? = null,
    @SerialName("Category")
    var category: String? = null,
    @SerialName("CategoryId")
    var categoryId: Int? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("IsActive")
    var isActive: Boolean? = null
)
