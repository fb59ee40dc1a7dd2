/*
 * Serializable request taking template ids plus optional modified-date bounds, all nullable, with
 * dates kept as plain strings.
 */
package com.welvavex.kmp.cityworks.api.models.inspectiontemplate

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    var inspTemplateIds: List<Int>? = null,
    var maximumDateModified: String? = null,
    var minimumDAteModified: String? = null
)
