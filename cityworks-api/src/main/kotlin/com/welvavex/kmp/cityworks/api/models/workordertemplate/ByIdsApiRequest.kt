/*
 * Request body holding template ids with optional comment, instruction and modified-date filters.
 */
package com.welvavex.kmp.cityworks.api.models.workordertemplate

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers set only the filters they need.
 */
@Serializable
data class ByIdsApiRequest(

    var includeComments: Boolean? = null,

    var includeInstructions: Boolean? = null,

    var maximumDateModified: String? = null,

    var minimumDateModified: String? = null,

    var woTemplateIds: List<String>? = null,

)
