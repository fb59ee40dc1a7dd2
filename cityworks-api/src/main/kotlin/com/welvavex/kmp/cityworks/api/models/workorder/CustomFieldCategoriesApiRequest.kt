/*
 * Serializable request body whose category id list and inactive flag are both optional and default
 * to null.
 */
package com.welvavex.kmp.cityworks.api.models.workorder

import kotlinx.serialization.Serializable

@Serializable
data class CustomFieldCategoriesApiRequest(
    var categoryIds: List<Int>? = null,
    var includeInactive: Boolean? = null
)
