package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null; property names are used unchanged as serialized keys.
 */
@Serializable
data class ByIdsApiRequest(
    // Ids of the inspection templates to request
    var inspTemplateIds: List<Int>? = null,
    // Upper bound for the modification date of the inspection templates
    var maximumDateModified: String? = null,
    // Lower bound for the modification date of the inspection templates
    var minimumDAteModified: String? = null,
)
