/*
 * Serializable request holding optional category ids and an include-inactive flag, both defaulting
 * to null.
 */
package com.welvavex.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldCategoriesApiRequest(
    var categoryIds: List<Int>? = null,

    var includeInactive: Boolean? = null
)
