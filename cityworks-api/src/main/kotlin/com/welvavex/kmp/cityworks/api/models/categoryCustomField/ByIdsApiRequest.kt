/*
 * Serializable request body with a mutable, nullable list of custom field category ids that
 * defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.categoryCustomField

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(

    var customFieldCategoryIds: List<Int>? = null

)
