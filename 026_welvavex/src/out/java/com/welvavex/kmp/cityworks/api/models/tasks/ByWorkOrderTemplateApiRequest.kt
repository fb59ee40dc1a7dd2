/*
 * Serializable request body naming one work order template ID, a list of them, or both; each field
 * defaults to null.
 */
package com.welvavex.kmp.cityworks.api.models.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByWorkOrderTemplateApiRequest(
    @SerialName("WOTemplateId")
    var woTemplateId: String? = null,
    @SerialName("WOTemplateIds")
    var woTemplateIds: List<String>? = null
)
